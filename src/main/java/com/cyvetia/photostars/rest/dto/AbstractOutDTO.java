package com.cyvetia.photostars.rest.dto;

import java.io.Serializable;

/**
 * Interchange DTO base class for rest service methods
 *
 */
public abstract class AbstractOutDTO implements Serializable {
}

/*
 * Provides two Robolectric shadows: one builds a drawable named by its class through plain
 * reflection, and the other stands in for Robolectric's AbsSpinner shadow but adds no methods of
 * its own, so the framework's AbsSpinner code runs while the AdapterView shadow behaviour is
 * inherited.
 */
package com.cyvetia.photostars;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.DrawableInflater;
import android.widget.AbsSpinner;
import android.widget.SpinnerAdapter;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAdapterView;

/** Shadows that bring two framework behaviours of a device back under Robolectric. */
public class TestShadows {

	/**
	 * Resources here name the system class loader, which also sees the uninstrumented android-all
	 * of the compile class path; drawables given by class name (the framework's progress spinner)
	 * are loaded from the sandbox instead.
	 */
	@Implements(DrawableInflater.class)
	public static class DrawableInflaterShadow {
		/**
		 * Replaces DrawableInflater.inflateFromClass; Class.forName with one argument resolves the
		 * name through the class loader of this shadow class rather than the loader the resources
		 * name.
		 */
		@Implementation
		protected Drawable inflateFromClass(String className) throws Exception {
			// The drawable class needs a public no-argument constructor; a failed lookup or
			// constructor is thrown on to the caller, and a class that is not a Drawable fails at
			// the cast.
			return (Drawable) Class.forName(className).getConstructor().newInstance();
		}
	}

	/**
	 * Robolectric's own AbsSpinner shadow reports setSelection to the listener at once; a device
	 * reports the selection after the next layout, once. This shadow keeps the device's code.
	 */
	@Implements(AbsSpinner.class)
	public static class AbsSpinnerShadow extends ShadowAdapterView<SpinnerAdapter> {
	}
}

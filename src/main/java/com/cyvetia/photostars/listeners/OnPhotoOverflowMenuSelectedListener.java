/*
 * Shows a popup menu of actions for one photo when its overflow view is clicked, first removing
 * the options that the photo's flags make redundant. Choosing bookmark, unbookmark or report sends
 * a PhotosInDTO to a URL read from the URL properties, through a private AbstractWebServiceTask
 * subclass; the DTO holds the photo ID plus the username and session token from userDetails.
 * Choosing download fetches the image through the shared Volley ImageLoader and saves it. On a
 * successful reply the task calls back into this listener, which shows the server's result,
 * dismisses the menu and flips the flag on the shared PhotoSingleOutDTO, so the next menu built
 * for that photo reflects the new state.
 */
package com.cyvetia.photostars.listeners;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.widget.PopupMenu;
import android.view.MenuItem;
import android.view.View;

import com.cyvetia.photostars.R;
import com.cyvetia.photostars.helpers.BitmapHelper;
import com.cyvetia.photostars.helpers.UIHelper;
import com.cyvetia.photostars.rest.AbstractWebServiceTask;
import com.cyvetia.photostars.rest.dto.AbstractOutDTO;
import com.cyvetia.photostars.rest.dto.ErrorDTO;
import com.cyvetia.photostars.rest.dto.SimpleDTO;
import com.cyvetia.photostars.rest.dto.photo.PhotoSingleOutDTO;
import com.cyvetia.photostars.rest.dto.photo.PhotosInDTO;
import com.cyvetia.photostars.utils.PropertiesUtils;
import com.cyvetia.photostars.utils.StringUtils;
import com.cyvetia.photostars.utils.ui.VolleySingleton;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;

import java.lang.reflect.Field;
import java.util.HashMap;

/** Listener class for the photo overflow menu click events */
public class OnPhotoOverflowMenuSelectedListener implements View.OnClickListener {

  /**
   * Used for the menu, the confirmation dialog, messages, property lookup and the web-service
   * tasks.
   */
  private Context                   mContext;
  /**
   * The photo whose flags decide which menu items appear; the response handlers change it in
   * place, so any other holder of this object sees the new flags.
   */
  private PhotoSingleOutDTO         item;
  /**
   * Must hold String values under "username" and "session_token"; any other value type makes the
   * casts in the request builders throw ClassCastException.
   */
  private HashMap<String, Object>   userDetails;
  /**
   * Set on each click and read by the response handlers to dismiss the menu; tasks only start from
   * a menu selection, so onClick has always run before they need it.
   */
  private PopupMenu                 popupMenu;

  /** Initializes mContext with activityContext, sets it as the current context. */
  public OnPhotoOverflowMenuSelectedListener(Context activityContext, PhotoSingleOutDTO item, HashMap<String, Object> userDetails) {
    mContext = activityContext;
    this.item = item;
    this.userDetails = userDetails;
  }

  @Override
  public void onClick(View v) {

    // A new menu is built on every click, so its items always match the photo's current flags.
    popupMenu = new PopupMenu(mContext, v) {
      @Override
      public boolean onMenuItemSelected(MenuBuilder menu, MenuItem item) {
        // Inside this anonymous subclass, item is the MenuItem parameter and shadows the photo
        // field; the action methods still reach the photo through the outer field.
        boolean result = true;
        switch (item.getItemId()) {
        case R.id.bookmark_photo:
          bookmarkPhoto();
          break;
        case R.id.unbookmark_photo:
          unbookmarkPhoto();
          break;
        case R.id.download_photo:
          downloadPhoto();
          break;
        case R.id.report_photo:
          reportPhoto();
          break;
        default:
          // Unknown IDs go to the default handling, which decides the return value.
          result = super.onMenuItemSelected(menu, item);
        }
        return result;
      }
    };

    // The menu must be inflated before the removals below, since removeItem only acts on items
    // already in the menu.
    popupMenu.inflate(R.menu.photo_overflow_menu);

    //If photo already reported hide report option.
    if (item.getIsReported()) {
      popupMenu.getMenu().removeItem(R.id.report_photo);
    }

    //If photo already bookmarked hide bookmark option.
    if (item.getIsBookmarked()) {
      // Exactly one of bookmark and unbookmark stays: a bookmarked photo shows only unbookmark, an
      // unbookmarked one only bookmark.
      popupMenu.getMenu().removeItem(R.id.bookmark_photo);
    } else {
      popupMenu.getMenu().removeItem(R.id.unbookmark_photo);
    }

    //Forces the menu to show the icons next to the items.
    try {
      // Reaches the PopupMenu's private mPopup helper by reflection and calls its
      // setForceShowIcon(true); if the field or method is absent, the exception is caught and the
      // menu still shows, only without icons.
      Field fMenuHelper = PopupMenu.class.getDeclaredField("mPopup");
      fMenuHelper.setAccessible(true);
      Object menuHelper = fMenuHelper.get(popupMenu);
      Class[] argTypes = new Class[] { boolean.class };
      menuHelper.getClass().getDeclaredMethod("setForceShowIcon", argTypes).invoke(menuHelper, true);
    } catch (Exception e) {
    }

    popupMenu.show();
  }

  /** Download full screen user image to phone */
  private void downloadPhoto() {
    // Retrieves the image and saves it to storage
    VolleySingleton.getInstance(mContext).getImageLoader().get(item.getPhotoURL(), new ImageLoader.ImageListener() {

      @Override
      public void onErrorResponse(VolleyError error) {
        UIHelper.displayMessage(mContext, "Could not download photo");
      }

      @Override
      public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
        // Volley first calls back synchronously with isImmediate true, with the bitmap only when
        // it is cached; otherwise the later delivery after loading brings it.
        if (response.getBitmap() != null) {
          String fileName = StringUtils.substringAfterLast(item.getPhotoURL(), "/");
          BitmapHelper.saveImageToExternalStorage(mContext, response.getBitmap(), fileName);
          UIHelper.displayMessage(mContext, "Photo was downloaded successfully");
        }
      }
    });
  }

  /** Creates and displays a confirmation message before photo is reported */
  private void reportPhoto() {
    // Nothing is sent until the user confirms; the negative button has a null listener, so
    // choosing no just closes the dialog.
    new AlertDialog.Builder(mContext).setTitle(R.string.reportPhoto).setMessage(R.string.reportPhotoConfirm).setIcon(android.R.drawable.ic_dialog_alert).setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialog, int whichButton) {
        PhotosInDTO inDTO = new PhotosInDTO();
        inDTO.setPhotoID(item.getPhotoID());
        inDTO.setUsername((String) userDetails.get("username"));
        inDTO.setSessionToken((String) userDetails.get("session_token"));

        ReportTask wst = new ReportTask(1, mContext, "Reporting...", inDTO);
        wst.execute(PropertiesUtils.getUrlsProps(mContext).getProperty("photo.photos.report"));
      }
    }).setNegativeButton(android.R.string.no, null).show();
  }

  /** Bookmark photo */
  private void bookmarkPhoto() {
    // The request carries the photo ID and the user's credentials, the same three fields that
    // report and unbookmark fill.
    PhotosInDTO inDTO = new PhotosInDTO();
    inDTO.setPhotoID(item.getPhotoID());
    inDTO.setUsername((String) userDetails.get("username"));
    inDTO.setSessionToken((String) userDetails.get("session_token"));

    BookmarkTask wst = new BookmarkTask(1, mContext, "Bookmarking...", inDTO);
    // The endpoint URL is looked up by its key in the URL properties on every call.
    wst.execute(PropertiesUtils.getUrlsProps(mContext).getProperty("photo.photos.bookmark"));
  }

  /** Unbookmark photo */
  private void unbookmarkPhoto() {
    PhotosInDTO inDTO = new PhotosInDTO();
    inDTO.setPhotoID(item.getPhotoID());
    inDTO.setUsername((String) userDetails.get("username"));
    inDTO.setSessionToken((String) userDetails.get("session_token"));

    UnbookmarkTask wst = new UnbookmarkTask(1, mContext, "Unbookmarking...", inDTO);
    wst.execute(PropertiesUtils.getUrlsProps(mContext).getProperty("photo.photos.unbookmark"));
  }

  /** Notifies and updates the list with the new report value */
  private void readReportResponse(SimpleDTO outDTO) {
    // Shows the server's result text, closes the menu and marks the photo reported, so the next
    // menu built for it leaves out the report option.
    UIHelper.displayMessage(mContext, outDTO.getResult());
    popupMenu.dismiss();
    item.setIsReported(true);
  }

  /** Notifies and updates the list with the new bookmark value */
  private void readBookmarkResponse(SimpleDTO outDTO) {
    UIHelper.displayMessage(mContext, outDTO.getResult());
    popupMenu.dismiss();
    // Marking the photo bookmarked makes the next menu offer unbookmark instead of bookmark.
    item.setIsBookmarked(true);
  }

  /** Notifies and updates the list with the new unbookmark value */
  private void readUnbookmarkResponse(SimpleDTO outDTO) {
    UIHelper.displayMessage(mContext, outDTO.getResult());
    popupMenu.dismiss();
    // Clearing the flag makes the next menu offer bookmark again.
    item.setIsBookmarked(false);
  }

  /** Displays error to the user */
  private void readError(ErrorDTO errorDTO) {
    // Only shows the message; the photo's flags stay as they were, so the next menu offers the
    // same action again.
    UIHelper.displayMessage(mContext, errorDTO.getMessage());
  }

  /**
   * Shows a progress dialog when the request starts and hides it after either a reply or an error;
   * on success the photo is updated before the dialog is hidden.
   */
  private class ReportTask extends AbstractWebServiceTask<PhotosInDTO, SimpleDTO> {

    public ReportTask(int taskType, Context myContext, String processMessage, PhotosInDTO inDTO) {
      super(taskType, inDTO, SimpleDTO.class, myContext, processMessage);
    }

    @Override
    public void onInitActions() {
      showProgressDialog();
    }

    @Override
    public void handleResponse(AbstractOutDTO outDTO) {
      readReportResponse((SimpleDTO) outDTO);
      hideProgressDialog();
    }

    @Override
    public void handleError(ErrorDTO errorDTO) {
      readError(errorDTO);
      hideProgressDialog();
    }
  }

  /**
   * Same shape as ReportTask, but a reply marks the photo bookmarked.
   */
  private class BookmarkTask extends AbstractWebServiceTask<PhotosInDTO, SimpleDTO> {

    public BookmarkTask(int taskType, Context myContext, String processMessage, PhotosInDTO inDTO) {
      super(taskType, inDTO, SimpleDTO.class, myContext, processMessage);
    }

    @Override
    public void onInitActions() {
      showProgressDialog();
    }

    @Override
    public void handleResponse(AbstractOutDTO outDTO) {
      readBookmarkResponse((SimpleDTO) outDTO);
      hideProgressDialog();
    }

    @Override
    public void handleError(ErrorDTO errorDTO) {
      readError(errorDTO);
      hideProgressDialog();
    }
  }

  /**
   * Same shape as ReportTask, but a reply clears the bookmarked flag.
   */
  private class UnbookmarkTask extends AbstractWebServiceTask<PhotosInDTO, SimpleDTO> {

    public UnbookmarkTask(int taskType, Context myContext, String processMessage, PhotosInDTO inDTO) {
      super(taskType, inDTO, SimpleDTO.class, myContext, processMessage);
    }

    @Override
    public void onInitActions() {
      showProgressDialog();
    }

    @Override
    public void handleResponse(AbstractOutDTO outDTO) {
      readUnbookmarkResponse((SimpleDTO) outDTO);
      hideProgressDialog();
    }

    @Override
    public void handleError(ErrorDTO errorDTO) {
      readError(errorDTO);
      hideProgressDialog();
    }
  }

}

/*
 * Binds a list of photo slots to rows: an empty slot shows only an add-photo button, and a filled
 * slot shows its photo, date, caption and counters. For the first day after a photo's creation,
 * the row shows a countdown that ticks each minute instead of the slot buttons. The running timer
 * is kept in the row's tag so a later getView can cancel it when the row is reused. Button taps
 * come back to onClick, which reads the slot from the view's TAG_OBJECT tag and then either opens
 * AddPhotoActivity or, after confirmation, runs DeletePhotoTask, whose reply restarts
 * MainActivity.
 */
package com.cyvetia.photostars.adapters;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.CountDownTimer;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyvetia.photostars.AddPhotoActivity;
import com.cyvetia.photostars.MainActivity;
import com.cyvetia.photostars.R;
import com.cyvetia.photostars.db.service.UserService;
import com.cyvetia.photostars.helpers.GeneralHelper;
import com.cyvetia.photostars.helpers.UIHelper;
import com.cyvetia.photostars.listeners.PhotoButtonsListener;
import com.cyvetia.photostars.rest.AbstractWebServiceTask;
import com.cyvetia.photostars.rest.dto.AbstractOutDTO;
import com.cyvetia.photostars.rest.dto.ErrorDTO;
import com.cyvetia.photostars.rest.dto.SimpleDTO;
import com.cyvetia.photostars.rest.dto.photo.DeletePhotoInDTO;
import com.cyvetia.photostars.rest.dto.user.SlotSingleOutDTO;
import com.cyvetia.photostars.utils.PropertiesUtils;
import com.cyvetia.photostars.utils.ui.VolleySingleton;
import com.android.volley.toolbox.NetworkImageView;

import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.joda.time.DateTime;

/**
 * Acts as its own click listener for the add, delete, change and edit buttons of every row.
 */
public class SlotsListAdapter extends BaseAdapter implements View.OnClickListener {

    /**
     * Used to inflate rows, build UserService and Volley image loads, start activities and show
     * dialogs; a successful delete also finishes it.
     */
    private Activity mActivity;
    private LayoutInflater mInflater;
    /**
     * Held by reference and read by getCount and getItem; the adapter keeps no copy of the
     * caller's list.
     */
    private List<SlotSingleOutDTO> mSlotsItems;
    /**
     * Shared by every onClick branch that starts AddPhotoActivity; each branch builds a new Intent
     * before filling it.
     */
    private Intent mIntent;

    public SlotsListAdapter(Activity activity, List<SlotSingleOutDTO> slotsItems) {
        mActivity = activity;
        mSlotsItems = slotsItems;
    }

    @Override
    public int getCount() {
        return mSlotsItems.size();
    }

    @Override
    public Object getItem(int location) {
        return mSlotsItems.get(location);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are list positions, so an id follows the position, not the slot.
        return position;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The inflater is fetched on the first getView call and kept for later rows.
        if (mInflater == null)
            mInflater = (LayoutInflater) mActivity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (convertView == null)
            convertView = mInflater.inflate(R.layout.slots_list_item, null);
        // A reused row first stops the countdown it ran for the slot it showed before.
        CountDownTimer rowTimer = (CountDownTimer) convertView.getTag(R.id.countDownTimer);
        if (rowTimer != null)
            rowTimer.cancel();

        // User details are read again for every row bound and go to the photo tap listener.
        UserService userService = new UserService(mActivity);
        final HashMap<String, Object> userDetails = userService.getUserDetails();

        LinearLayout addPhoto = (LinearLayout) convertView.findViewById(R.id.addPhoto);
        LinearLayout slot = (LinearLayout) convertView.findViewById(R.id.slot);

        final SlotSingleOutDTO item = (SlotSingleOutDTO) getItem(position);

        // Empty slots show only the add-photo panel; the add button carries the slot so onClick
        // can pass its slot number on.
        if (item.getEmpty()) {
            addPhoto.setVisibility(View.VISIBLE);
            slot.setVisibility(View.GONE);

            ImageButton addPhotoBtn = (ImageButton) convertView.findViewById(R.id.addPhotoBtn);
            addPhotoBtn.setOnClickListener(this);
            addPhotoBtn.setTag(R.id.TAG_OBJECT, item);
        } else {
            addPhoto.setVisibility(View.GONE);
            slot.setVisibility(View.VISIBLE);

            TextView publishDate = (TextView) convertView.findViewById(R.id.publishDate);
            TextView caption = (TextView) convertView.findViewById(R.id.caption);
            NetworkImageView photoImage = (NetworkImageView) convertView.findViewById(R.id.photoImage);

            TextView likesNum = (TextView) convertView.findViewById(R.id.likesNum);
            TextView dislikesNum = (TextView) convertView.findViewById(R.id.dislikesNum);
            TextView viewsNum = (TextView) convertView.findViewById(R.id.viewsNum);
            TextView commentsNum = (TextView) convertView.findViewById(R.id.commentsNum);

            LinearLayout slotButtons = (LinearLayout) convertView.findViewById(R.id.slotButtons);
            final TextView countDownTimer = (TextView) convertView.findViewById(R.id.countDownTimer);

            if (item.getPhoto() != null) {
                SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.US);

                // Parsed with Joda's ISO parser; this one instant drives both the shown date and
                // the one-day countdown.
                DateTime photoCreationDateTime = DateTime.parse(item.getPhoto().getInsertedAt());

                // Shown in the device's default time zone as two-digit day, month, four-digit year
                // and 24-hour time.
                publishDate.setText(sdf.format(photoCreationDateTime.toDate()));
                caption.setText(item.getPhoto().getPhotoCaption());

                if (item.getPhoto().getPhotoURL() != null) {
                    // loading photo image
                    photoImage.setImageUrl(item.getPhoto().getPhotoURL(),
                            VolleySingleton.getInstance(mActivity).getImageLoader());
                } else {
                    // a reused row lets go of the photo it showed before
                    photoImage.setImageUrl(null, VolleySingleton.getInstance(mActivity).getImageLoader());
                }

                PhotoButtonsListener btnListener = new PhotoButtonsListener(mActivity, userDetails);

                photoImage.setOnClickListener(btnListener);
                photoImage.setTag(R.id.TAG_OBJECT, item.getPhoto());

                // Counters use the default locale's grouping, so 12345 shows as 12,345 in a US
                // locale.
                NumberFormat nf = NumberFormat.getInstance();
                likesNum.setText(nf.format(item.getPhoto().getLikes()));
                dislikesNum.setText(nf.format(item.getPhoto().getDislikes()));
                viewsNum.setText(nf.format(item.getPhoto().getViews()));
                commentsNum.setText(nf.format(item.getPhoto().getComments()));

                // Slot buttons stay hidden until one day after the photo was created.
                DateTime photoCreationDatePlusOne = photoCreationDateTime.plusDays(1);

                if (photoCreationDatePlusOne.isAfterNow()) {
                    /**
                     * Show timer
                     */
                    slotButtons.setVisibility(View.GONE);
                    countDownTimer.setVisibility(View.VISIBLE);

                    // The remaining time is capped at one day (24 h). A creation time ahead of
                    // the device clock therefore never yields a countdown longer than one day.
                    long diff = GeneralHelper.getDateDiff(DateTime.now(), photoCreationDatePlusOne, TimeUnit.MILLISECONDS);
                    if (diff > DateUtils.DAY_IN_MILLIS) {
                        diff = DateUtils.DAY_IN_MILLIS;
                    }

                    // Ticks once a minute.
                    convertView.setTag(R.id.countDownTimer, new CountDownTimer(diff, DateUtils.MINUTE_IN_MILLIS) {

                        // Splits the remaining time into hours and minutes, dropping seconds:
                        // 5,400,000 ms is 90 minutes, giving mins 30 and hrs 1, shown as 01h 30m.
                        // The % 24 keeps hours within 0 to 23.
                        public void onTick(long millisUntilFinished) {
                            long mins = (millisUntilFinished / DateUtils.MINUTE_IN_MILLIS) % 60;
                            long hrs = (millisUntilFinished / DateUtils.HOUR_IN_MILLIS) % 24;
                            countDownTimer.setText("Time remaining: " + String.format("%02dh %02dm", hrs, mins));
                        }

                        // Only the text changes when time runs out; the buttons stay hidden until
                        // the row is bound again.
                        public void onFinish() {
                            countDownTimer.setText("Finished");
                        }

                    }.start());
                } else {
                    /**
                     * Show buttons
                     */
                    slotButtons.setVisibility(View.VISIBLE);
                    countDownTimer.setVisibility(View.GONE);

                    // Each action button carries the slot in TAG_OBJECT; onClick tells them apart
                    // by view id.
                    Button deletePhoto = (Button) convertView.findViewById(R.id.deletePhoto);
                    Button changePhoto = (Button) convertView.findViewById(R.id.changePhoto);
                    Button editPhoto = (Button) convertView.findViewById(R.id.editPhoto);

                    deletePhoto.setOnClickListener(this);
                    deletePhoto.setTag(R.id.TAG_OBJECT, item);

                    changePhoto.setOnClickListener(this);
                    changePhoto.setTag(R.id.TAG_OBJECT, item);

                    editPhoto.setOnClickListener(this);
                    editPhoto.setTag(R.id.TAG_OBJECT, item);
                }
            }
        }

        return convertView;
    }

    @Override
    public void onClick(View v) {
        // Every button wired to this listener holds the slot in TAG_OBJECT; it is final so the
        // dialog callbacks below can use it.
        final SlotSingleOutDTO item = (SlotSingleOutDTO) v.getTag(R.id.TAG_OBJECT);

        // Adding passes only the slot number to AddPhotoActivity.
        if (v.getId() == R.id.addPhotoBtn) {
            mIntent = new Intent(mActivity, AddPhotoActivity.class);
            mIntent.putExtra("slotNo", item.getSlotNo());
            mActivity.startActivity(mIntent);
        } else if (v.getId() == R.id.deletePhoto) {
            // Deleting asks for confirmation first; the No button only closes the dialog.
            new AlertDialog.Builder(mActivity)
                    .setTitle(R.string.deletePhoto)
                    .setMessage(R.string.deletePhotoConfirm)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int whichButton) {
                            // The username and session token sent with the request are read when
                            // Yes is tapped, not when the row was bound.
                            UserService userService = new UserService(mActivity);
                            HashMap<String, Object> userDetails = userService.getUserDetails();

                            DeletePhotoInDTO inDTO = new DeletePhotoInDTO();
                            inDTO.setUsername((String) userDetails.get("username"));
                            inDTO.setSessionToken((String) userDetails.get("session_token"));
                            inDTO.setSlotNo(item.getSlotNo());

                            // Task type 1 and the progress message go to AbstractWebServiceTask;
                            // the endpoint is read from the URL properties under
                            // user.myphotos.slots.delete_photo.
                            DeletePhotoTask wst = new DeletePhotoTask(1,
                                    mActivity,
                                    "Deleting Photo...",
                                    inDTO);
                            wst.execute(new String[]{PropertiesUtils.getUrlsProps(mActivity)
                                    .getProperty("user.myphotos.slots.delete_photo")});
                        }
                    })
                    .setNegativeButton(android.R.string.no, null).show();
        } else if (v.getId() == R.id.changePhoto) {
            // Changing also confirms first, then opens AddPhotoActivity for the same slot with
            // isChange set.
            new AlertDialog.Builder(mActivity)
                    .setTitle(R.string.changePhoto)
                    .setMessage(R.string.changePhotoConfirm)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int whichButton) {
                            mIntent = new Intent(mActivity, AddPhotoActivity.class);
                            mIntent.putExtra("slotNo", item.getSlotNo());
                            mIntent.putExtra("isChange", true);
                            mActivity.startActivity(mIntent);
                        }
                    })
                    .setNegativeButton(android.R.string.no, null).show();
        } else if (v.getId() == R.id.editPhoto) {
            // Editing skips confirmation and hands over the photo itself, not the slot number,
            // with isEdit set.
            mIntent = new Intent(mActivity, AddPhotoActivity.class);
            mIntent.putExtra("photoItem", item.getPhoto());
            mIntent.putExtra("isEdit", true);
            mActivity.startActivity(mIntent);
        }
    }

    /**
     * Web service call for one slot deletion: the reply is read as SimpleDTO, and a progress
     * dialog is shown from start until a reply or error arrives.
     */
    private class DeletePhotoTask extends AbstractWebServiceTask<DeletePhotoInDTO, SimpleDTO> {
        public DeletePhotoTask(int taskType, Context myContext, String processMessage, DeletePhotoInDTO inDTO) {
            super(taskType, inDTO, SimpleDTO.class, myContext, processMessage);
        }

        @Override
        public void onInitActions() {
            showProgressDialog();
        }

        @Override
        public void handleResponse(AbstractOutDTO outDTO) {
            // The result is shown and MainActivity started before the progress dialog is hidden.
            readDeletePhotoResponse((SimpleDTO) outDTO);
            hideProgressDialog();
        }

        @Override
        public void handleError(ErrorDTO errorDTO) {
            readError(errorDTO);
            hideProgressDialog();
        }
    }

    private void readDeletePhotoResponse(SimpleDTO outDTO) {
        UIHelper.displayMessage(mActivity, outDTO.getResult());

        Intent intent = new Intent(mActivity, MainActivity.class);
        // MainActivity gets number 2 as an extra, and this activity finishes so the new one takes
        // its place.
        intent.putExtra("number", 2);
        mActivity.startActivity(intent);
        mActivity.finish();
    }

    /**
     * Errors only show a message; the list and the activity stay as they were.
     */
    private void readError(ErrorDTO errorDTO) {
        // Display message in an alert
        UIHelper.displayMessage(mActivity, errorDTO.getMessage());
    }
}

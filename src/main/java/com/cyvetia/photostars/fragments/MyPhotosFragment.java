/*
 * Shows the user's photo slots in a list with a header and a footer, loaded once for each view
 * from a web service. onCreateView builds the request from the stored username and session token
 * and starts GetAllSlotsTask, which shows a progress dialog while it runs. On success
 * readGetAllSlotsResponse puts the slots into a new adapter. When the service reports a next slot
 * limit, it also writes the stars needed and the stars held into the footer. On error the message
 * is displayed, and onDestroyView cancels the task and hides its dialog.
 */
package com.cyvetia.photostars.fragments;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvetia.photostars.R;
import com.cyvetia.photostars.adapters.SlotsListAdapter;
import com.cyvetia.photostars.db.service.UserService;
import com.cyvetia.photostars.helpers.UIHelper;
import com.cyvetia.photostars.rest.AbstractWebServiceTask;
import com.cyvetia.photostars.rest.dto.AbstractOutDTO;
import com.cyvetia.photostars.rest.dto.ErrorDTO;
import com.cyvetia.photostars.rest.dto.user.MyPhotosGetAllSlotsInDTO;
import com.cyvetia.photostars.rest.dto.user.SlotAllOutDTO;
import com.cyvetia.photostars.rest.dto.user.SlotSingleOutDTO;
import com.cyvetia.photostars.utils.PropertiesUtils;
import com.cyvetia.photostars.utils.StringUtils;

import java.util.HashMap;
import java.util.List;

public class MyPhotosFragment extends Fragment {

    private OnFragmentInteractionListener mListener;

    public View mView;

    private Context mContext;
    private UserService userService;
    private HashMap<String, Object> userDetails;

    private ListView slotsList;
    private SlotsListAdapter mSlotsListAdapter;
    private List<SlotSingleOutDTO> mSlotsItems;
    /**
     * The task started by the current view, kept so onDestroyView can cancel it and hide its
     * dialog.
     */
    private GetAllSlotsTask slotsTask;

    public View headerView;
    public View footerView;

    public static MyPhotosFragment newInstance() {
        MyPhotosFragment fragment = new MyPhotosFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    public MyPhotosFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
        }
    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onMyPhotosFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mListener = (OnFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        mContext = getActivity().getApplicationContext();
        // Inflate the layout for this fragment
        mView = inflater.inflate(R.layout.fragment_myphotos, container, false);

        slotsList = (ListView) mView.findViewById(R.id.slotsList);

        // Header and footer are added before any adapter is set, which older Android versions
        // require of ListView.
        headerView = inflater.inflate(R.layout.slots_list_header, null);
        footerView = inflater.inflate(R.layout.slots_list_footer, null);
        slotsList.addHeaderView(headerView);
        slotsList.addFooterView(footerView);

        userService = new UserService(mContext);
        userDetails = userService.getUserDetails();

        UIHelper.showAdBanner(getActivity(), mView,
                StringUtils.parseBoolean((String) userDetails.get("enable_ads_setting")));

        // The request carries only the credentials from the stored user details.
        MyPhotosGetAllSlotsInDTO inDTO = new MyPhotosGetAllSlotsInDTO();

        inDTO.setUsername((String) userDetails.get("username"));
        inDTO.setSessionToken((String) userDetails.get("session_token"));

        // Task type 1 and the message go to AbstractWebServiceTask. The URL is looked up by its
        // key in the URL properties.
        slotsTask = new GetAllSlotsTask(1,
                getActivity(), "Loading slots...", inDTO);
        slotsTask.execute(PropertiesUtils.getUrlsProps(getActivity()).getProperty("user.myphotos.slots.get_all"));

        return mView;

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The next view loads the slots again, so a request still running is dropped with this one.
        slotsTask.cancel(true);
        slotsTask.hideProgressDialog();
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnFragmentInteractionListener {
        public void onMyPhotosFragmentInteraction(Uri uri);
    }

    private class GetAllSlotsTask extends AbstractWebServiceTask<MyPhotosGetAllSlotsInDTO, SlotAllOutDTO> {

        public GetAllSlotsTask(int taskType, Context myContext,
                                   String processMessage, MyPhotosGetAllSlotsInDTO inDTO) {
            super(taskType, inDTO, SlotAllOutDTO.class, myContext, processMessage);
        }

        @Override
        public void onInitActions() {
            // A progress dialog is shown while the slots load, and both handlers below hide it
            // before they read the result.
            showProgressDialog();
        }

        @Override
        public void handleResponse(AbstractOutDTO outDTO) {
            hideProgressDialog();
            readGetAllSlotsResponse((SlotAllOutDTO) outDTO);
        }

        @Override
        public void handleError(ErrorDTO errorDTO) {
            hideProgressDialog();
            readGetAllSlotsError(errorDTO);
        }

    }

    private void readGetAllSlotsResponse(SlotAllOutDTO outDTO) {

        // Each response builds a new adapter over the returned slots and replaces any earlier one.
        mSlotsItems = outDTO.getSlots();
        mSlotsListAdapter = new SlotsListAdapter(getActivity(), mSlotsItems);
        slotsList.setAdapter(mSlotsListAdapter);

        // Without a next slot limit the footer keeps the text from its layout. For example, a
        // limit of 50 with 20 stars gives "You need to collect 50 Stars to unlock another photo.
        // You currently have 20".
        if (outDTO.getNextSlotLimit() != null) {

            TextView nextSlotLimit = (TextView) footerView.findViewById(R.id.nextSlotLimit);
            nextSlotLimit.setText("You need to collect " + outDTO.getNextSlotLimit() +
                            " Stars to unlock another photo. You currently have " +
                            outDTO.getUserStars());
        }

    }

    private void readGetAllSlotsError(ErrorDTO errorDTO) {
        // Errors are only displayed as a message. No adapter is set and the request is not
        // retried.
        UIHelper.displayMessage(getActivity(), errorDTO.getMessage());
    }

}

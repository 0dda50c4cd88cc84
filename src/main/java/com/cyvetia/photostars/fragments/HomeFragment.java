/*
 * Shows an endlessly scrolling photo feed that three spinners filter by sort type, time window and
 * place, optionally limited to subscriptions, and loads it one page at a time from a web service.
 * Saved preference values pick the starting filters, and the spinners then write their positions
 * into the same category fields. Every page request goes through endIsNear, the
 * InfiniteScrollListener callback, whose executing flag lets only one request run at a time.
 * loadMore and fillHomeFeedInDTO turn the filters and the paging cursor into a request, and
 * GetMostTask hands the result to readGetMostResponse or readGetMostError, which append to the
 * list and release the flag. A filter change cancels the running task and starts again from an
 * empty list.
 */
package com.cyvetia.photostars.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.cyvetia.photostars.R;
import com.cyvetia.photostars.adapters.PhotoFeedsListAdapter;
import com.cyvetia.photostars.db.service.UserService;
import com.cyvetia.photostars.helpers.UIHelper;
import com.cyvetia.photostars.rest.AbstractWebServiceTask;
import com.cyvetia.photostars.rest.dto.AbstractOutDTO;
import com.cyvetia.photostars.rest.dto.ErrorDTO;
import com.cyvetia.photostars.rest.dto.photo.HomeFeedGetMostCommentedInDTO;
import com.cyvetia.photostars.rest.dto.photo.HomeFeedGetMostDislikedInDTO;
import com.cyvetia.photostars.rest.dto.photo.HomeFeedGetMostLikedInDTO;
import com.cyvetia.photostars.rest.dto.photo.HomeFeedGetMostRecentInDTO;
import com.cyvetia.photostars.rest.dto.photo.HomeFeedGetMostViewedInDTO;
import com.cyvetia.photostars.rest.dto.photo.HomeFeedInDTO;
import com.cyvetia.photostars.rest.dto.photo.HomeFeedOutDTO;
import com.cyvetia.photostars.rest.dto.photo.PhotoFeedSingleOutDTO;
import com.cyvetia.photostars.utils.PropertiesUtils;
import com.cyvetia.photostars.utils.StringUtils;
import com.cyvetia.photostars.utils.ui.infiniteScroll.InfiniteScrollListView;
import com.cyvetia.photostars.utils.ui.infiniteScroll.InfiniteScrollListener;
import com.cyvetia.photostars.utils.ui.infiniteScroll.InfiniteScrollOnScrollListener;

import java.util.ArrayList;
import java.util.HashMap;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

/**
 * Acts as its own InfiniteScrollListener, so the scroll listener built in setupListView reaches
 * endIsNear on this fragment.
 */
public class HomeFragment extends Fragment implements InfiniteScrollListener {

    private OnFragmentInteractionListener mListener;

    public View mView;

    private Context mContext;
    private UserService userService;
    private HashMap<String, Object> userDetails;

    private InfiniteScrollListView photoFeedsList;
    private InfiniteScrollOnScrollListener scrollListener;
    private PhotoFeedsListAdapter mPhotoFeedsListAdapter;
    /**
     * Paging cursor: the last item of the most recent non-empty page. Null means the next request
     * asks for the first page.
     */
    private PhotoFeedSingleOutDTO lastPhotoFeedItem;

    /**
     * Filter positions, matching both the spinner positions and the switch cases in loadMore. Type
     * runs 0 to 4. Time runs 0 to 3, and other values send no until date. Place 1 sends the user's
     * country, and any other value sends none.
     */
    private int typeCategory;
    private int timeCategory;
    private int placeCategory;

    // The first selection of each spinner comes from setup and must not reload the feed
    private boolean typeFirstTime = true;
    private boolean timeFirstTime = true;
    private boolean placeFirstTime = true;

    /**
     * Guards against overlapping feed requests. It is set in endIsNear and cleared on response, on
     * error, on an unknown type, when the filters change and with a new view.
     */
    private boolean executing = false;

    /** The feed request started last; a filter change or the end of the view drops it. */
    private GetMostTask feedTask;

    /**
     * Sent with every request as onlySubscriptions. It comes from the arguments that newInstance
     * sets.
     */
    private boolean showOnlySubscriptions = false;

    private static final String ARG_HOME_FRAGMENT_SHOW_ONLY_SUBSCRIPTIONS = "showOnlySubscriptionsArg";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            showOnlySubscriptions = getArguments().getBoolean(ARG_HOME_FRAGMENT_SHOW_ONLY_SUBSCRIPTIONS);
        }

        // Preferences store the positions as strings. A missing key reads as "0", and a value that
        // is not a number makes parseInt throw NumberFormatException.
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getActivity());
        typeCategory = Integer.parseInt(sharedPref.getString(
                "pref_home_type", String.valueOf(0)));
        timeCategory = Integer.parseInt(sharedPref.getString(
                "pref_home_time", String.valueOf(0)));
        placeCategory = Integer.parseInt(sharedPref.getString(
                "pref_home_place", String.valueOf(0)));
    }

    /**
     * Passes the flag through the arguments Bundle, so the fragment still has it when the system
     * creates it again with the empty constructor.
     */
    public static HomeFragment newInstance(boolean showOnlySubscriptions) {
        HomeFragment fragment = new HomeFragment();
        Bundle args = new Bundle();
        args.putBoolean(ARG_HOME_FRAGMENT_SHOW_ONLY_SUBSCRIPTIONS, showOnlySubscriptions);
        fragment.setArguments(args);
        return fragment;
    }

    public HomeFragment() {
        // Required empty public constructor
    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onHomeFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity has to implement the listener; any other activity fails here with a
        // ClassCastException that names it.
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
        mView = inflater.inflate(R.layout.fragment_home, container, false);

        userService = new UserService(mContext);
        // The stored user details supply the ad setting, username, session token and country used
        // by the requests below.
        userDetails = userService.getUserDetails();

        UIHelper.showAdBanner(getActivity(), mView,
                StringUtils.parseBoolean((String) userDetails.get("enable_ads_setting")));

        // The spinners are set up before the list. Their first selection callback is skipped, so
        // spinnerSelectionActions, which uses photoFeedsList, is not reached before setupListView
        // assigns it.
        setupHeaderSpinners();
        setupListView();

        return mView;

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancels the running feed request along with the destroyed view. executing is reset later
        // by setupListView when a new view is made.
        if (feedTask != null) {
            feedTask.cancel(true);
        }
    }

    public void setupListView() {

        photoFeedsList = (InfiniteScrollListView) mView.findViewById(R.id.photoFeedsList);

        scrollListener = new InfiniteScrollOnScrollListener(this);
        photoFeedsList.setListener(scrollListener);

        mPhotoFeedsListAdapter = new PhotoFeedsListAdapter(getActivity());

        photoFeedsList.setAdapter(mPhotoFeedsListAdapter);

        // Loads the first page, since an empty list gives the scroll listener nothing to react to.
        // A view made again for this fragment starts from the first page too.
        lastPhotoFeedItem = null;
        executing = false;
        endIsNear();

    }

    public void setupHeaderSpinners() {

        // The spinners are new with each view, and so is their first selection.
        typeFirstTime = timeFirstTime = placeFirstTime = true;
        Spinner typeSpinner = (Spinner) mView.findViewById(R.id.type);
        ArrayAdapter<String> typeAdapter = new ArrayAdapter<String>(getActivity(),
                android.R.layout.simple_spinner_item,
                this.getResources().getStringArray(R.array.photoTypeCategories));
        typeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        typeSpinner.setAdapter(typeAdapter);
        typeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            // Stores the position first, so loadMore reads the new filter. It then reloads, except
            // on the first callback for this view. The time and place spinners below work the same
            // way.
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                typeCategory = position;
                if (!typeFirstTime) {
                    spinnerSelectionActions();
                } else {
                    typeFirstTime = false;
                }
            }

            public void onNothingSelected(AdapterView<?> parent) { }
        });
        // Restores the saved or preferred position; the first callback after setup reports it, and
        // the flag skips that callback.
        typeSpinner.setSelection(typeCategory);

        Spinner timeSpinner = (Spinner) mView.findViewById(R.id.time);
        ArrayAdapter<String> timeAdapter = new ArrayAdapter<String>(getActivity(),
                android.R.layout.simple_spinner_item,
                this.getResources().getStringArray(R.array.timeCategories));
        timeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        timeSpinner.setAdapter(timeAdapter);
        timeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                timeCategory = position;
                if (!timeFirstTime) {
                    spinnerSelectionActions();
                } else {
                    timeFirstTime = false;
                }
            }

            public void onNothingSelected(AdapterView<?> parent) { }
        });
        timeSpinner.setSelection(timeCategory);

        Spinner placeSpinner = (Spinner) mView.findViewById(R.id.place);
        ArrayAdapter<String> placeAdapter = new ArrayAdapter<String>(getActivity(),
                android.R.layout.simple_spinner_item,
                this.getResources().getStringArray(R.array.placeCategories));
        placeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        placeSpinner.setAdapter(placeAdapter);
        placeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                placeCategory = position;
                if (!placeFirstTime) {
                    spinnerSelectionActions();
                } else {
                    placeFirstTime = false;
                }
            }

            public void onNothingSelected(AdapterView<?> parent) { }
        });
        placeSpinner.setSelection(placeCategory);

    }

    /**
     * Starts the feed over: clears the items and the paging cursor. It also drops a request still
     * running, whose page belongs to the old filters, and clears executing so the reload is not
     * blocked by it.
     */
    private void spinnerSelectionActions() {
        if (feedTask != null) {
            feedTask.cancel(true);
        }
        photoFeedsList.resetItems();
        lastPhotoFeedItem = null;
        executing = false;
        endIsNear();
    }

    @Override
    public synchronized void endIsNear() {
        if (!executing) {
            executing = true;
            loadMore();
        }
    }

    public void loadMore() {

        String country = null;
        // Place position 1 sends the user's stored country, or the default local country string
        // when none is stored. Every other position sends null.
        switch (placeCategory) {
            case 1:
                country = (String) userDetails.get("country");
                if (country == null) {
                    country =  getResources().getString(R.string.defaultLocalCountry);
                }
                break;
            default:
                country = null;
                break;
        }

        String untilDate = null;
        // The time window is a lower bound counted back from now in the device zone and sent as
        // ISO 8601 text by DateTime.toString. For example, timeCategory 2 sends the moment one
        // month before now, and positions outside 0 to 3 leave untilDate null.
        DateTime now = DateTime.now();
        switch (timeCategory) {
            case 0:
                untilDate = now.minusDays(1).toString();
                break;
            case 1:
                untilDate = now.minusWeeks(1).toString();
                break;
            case 2:
                untilDate = now.minusMonths(1).toString();
                break;
            case 3:
                untilDate = now.minusYears(1).toString();
                break;
        }

        // Each sort type has its own DTO and endpoint key. It adds the last shown item's sort
        // value to the cursor, next to the photo ID that fillHomeFeedInDTO sets.
        switch (typeCategory) {
            case 0:
                HomeFeedGetMostRecentInDTO inRecentDTO = new HomeFeedGetMostRecentInDTO();
                fillHomeFeedInDTO(inRecentDTO, country, untilDate);
                if (lastPhotoFeedItem != null && lastPhotoFeedItem.getPhoto() != null) {
                    // The stored insert time is parsed, moved to UTC and written as yyyy-MM-dd
                    // HH:mm:ss:SSS, with a colon before the milliseconds.
                    DateTime lastDateTime = DateTime.parse(lastPhotoFeedItem.getPhoto().getInsertedAt());
                    inRecentDTO.setLastDate(lastDateTime.withZone(DateTimeZone.UTC).
                            toString("yyyy-MM-dd HH:mm:ss:SSS"));
                }
                // Task type 1 and the message go to AbstractWebServiceTask. The endpoint URL is
                // looked up by its key in the URL properties.
                GetMostTask wstRecent = new GetMostTask(1,
                        getActivity(), "Loading feed...", inRecentDTO);
                wstRecent.execute(PropertiesUtils.getUrlsProps(getActivity()).getProperty(
                        "photo.home_feed.most_recent"));
                break;
            case 1:
                HomeFeedGetMostLikedInDTO inLikedDTO = new HomeFeedGetMostLikedInDTO();
                fillHomeFeedInDTO(inLikedDTO, country, untilDate);
                if (lastPhotoFeedItem != null && lastPhotoFeedItem.getPhoto() != null) {
                    inLikedDTO.setLastLikes(lastPhotoFeedItem.getPhoto().getLikes());
                }
                GetMostTask wstLiked = new GetMostTask(1,
                        getActivity(), "Loading feed...", inLikedDTO);
                wstLiked.execute(PropertiesUtils.getUrlsProps(getActivity()).getProperty(
                        "photo.home_feed.most_liked"));
                break;
            case 2:
                HomeFeedGetMostDislikedInDTO inDislikedDTO = new HomeFeedGetMostDislikedInDTO();
                fillHomeFeedInDTO(inDislikedDTO, country, untilDate);
                if (lastPhotoFeedItem != null && lastPhotoFeedItem.getPhoto() != null) {
                    inDislikedDTO.setLastDislikes(lastPhotoFeedItem.getPhoto().getDislikes());
                }
                GetMostTask wstDisliked = new GetMostTask(1,
                        getActivity(), "Loading feed...", inDislikedDTO);
                wstDisliked.execute(PropertiesUtils.getUrlsProps(getActivity()).getProperty(
                        "photo.home_feed.most_disliked"));
                break;
            case 3:
                HomeFeedGetMostViewedInDTO inViewedDTO = new HomeFeedGetMostViewedInDTO();
                fillHomeFeedInDTO(inViewedDTO, country, untilDate);
                if (lastPhotoFeedItem != null && lastPhotoFeedItem.getPhoto() != null) {
                    inViewedDTO.setLastViews(lastPhotoFeedItem.getPhoto().getViews());
                }
                GetMostTask wstViewed = new GetMostTask(1,
                        getActivity(), "Loading feed...", inViewedDTO);
                wstViewed.execute(PropertiesUtils.getUrlsProps(getActivity()).getProperty(
                        "photo.home_feed.most_viewed"));
                break;
            case 4:
                HomeFeedGetMostCommentedInDTO inCommentedDTO = new HomeFeedGetMostCommentedInDTO();
                fillHomeFeedInDTO(inCommentedDTO, country, untilDate);
                if (lastPhotoFeedItem != null && lastPhotoFeedItem.getPhoto() != null) {
                    inCommentedDTO.setLastComments(lastPhotoFeedItem.getPhoto().getComments());
                }
                GetMostTask wstCommented = new GetMostTask(1,
                        getActivity(), "Loading feed...", inCommentedDTO);
                wstCommented.execute(PropertiesUtils.getUrlsProps(getActivity()).getProperty(
                        "photo.home_feed.most_commented"));
                break;
            default:
                // An unknown type appends no items and shows a message in the list. It clears
                // executing itself, since no response will arrive to do it.
                photoFeedsList.appendItems(null, "Don't know this!!");
                executing = false;
                break;
        }

    }

    /**
     * Fills the fields shared by every feed request: filters, page size, subscription flag and the
     * credentials from the stored user details.
     */
    private void fillHomeFeedInDTO(HomeFeedInDTO inDTO, String country, String untilDate) {
        inDTO.setCountry(country);
        inDTO.setUntilDate(untilDate);
        // Page size comes from the home.feed.limit system property; a missing or non-numeric value
        // makes parseInt throw NumberFormatException.
        inDTO.setLimit(Integer.parseInt(PropertiesUtils.getSysProps(getActivity())
                .getProperty("home.feed.limit")));

        inDTO.setOnlySubscriptions(showOnlySubscriptions);

        inDTO.setUsername((String) userDetails.get("username"));
        inDTO.setSessionToken((String) userDetails.get("session_token"));

        // Continue paging after the last item already shown
        if (lastPhotoFeedItem != null && lastPhotoFeedItem.getPhoto() != null) {
            inDTO.setLastID(lastPhotoFeedItem.getPhoto().getPhotoID());
        }

    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnFragmentInteractionListener {
        public void onHomeFragmentInteraction(Uri uri);
    }

    /**
     * Feed request with task type 1. onInitActions shows no progress dialog, so the list loads
     * without blocking the screen; it only records the task as the one started last.
     */
    private class GetMostTask extends AbstractWebServiceTask<HomeFeedInDTO, HomeFeedOutDTO> {

        public GetMostTask(int taskType, Context myContext,
                                String processMessage, HomeFeedInDTO inDTO) {
            super(taskType, inDTO, HomeFeedOutDTO.class, myContext, processMessage);
        }

        @Override
        public void onInitActions() {
            // Keeping this reference lets spinnerSelectionActions and onDestroyView cancel the
            // request.
            feedTask = this;
        }

        @Override
        public void handleResponse(AbstractOutDTO outDTO) {
            readGetMostResponse((HomeFeedOutDTO) outDTO);
        }

        @Override
        public void handleError(ErrorDTO errorDTO) {
            readGetMostError(errorDTO);
        }

    }

    private void readGetMostResponse(HomeFeedOutDTO outDTO) {

        photoFeedsList.appendItems((ArrayList) outDTO.getFeeds(), null);

        // The cursor moves only on a non-empty page. After an empty page the next endIsNear sends
        // the same cursor again.
        if (outDTO != null && outDTO.getFeeds() != null && outDTO.getFeeds().size() > 0) {
            lastPhotoFeedItem = outDTO.getFeeds().get(outDTO.getFeeds().size() - 1);
        }

        // Clearing the flag lets the next endIsNear start a request.
        executing = false;

    }

    private void readGetMostError(ErrorDTO errorDTO) {
        // The error message is shown through the list with no items. executing is cleared so that
        // further scrolling can request again.
        photoFeedsList.appendItems(null, errorDTO.getMessage());
        executing = false;
    }

}

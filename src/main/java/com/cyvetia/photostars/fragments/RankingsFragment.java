/*
 * Shows a paged list of user rankings, ordered by most stars or most subscribers, optionally
 * limited to the user's country and to the user's subscriptions. onCreate reads the subscriptions
 * flag from the arguments and the two filter indices from default shared preferences. onCreateView
 * loads the stored user details, builds the two filter spinners and the list, and asks for the
 * first page at once. Every page request passes through endIsNear, which the executing flag
 * guards, into loadMore, which builds a request with the last received row as cursor and runs a
 * GetMostTask. The task's callbacks append rows or an error message and clear the flag, and a
 * spinner change cancels the pending task and starts again from an empty list.
 */
package com.cyvetia.photostars.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.cyvetia.photostars.R;
import com.cyvetia.photostars.UserProfileActivity;
import com.cyvetia.photostars.adapters.UserRankingsListAdapter;
import com.cyvetia.photostars.db.service.UserService;
import com.cyvetia.photostars.helpers.UIHelper;
import com.cyvetia.photostars.rest.AbstractWebServiceTask;
import com.cyvetia.photostars.rest.dto.AbstractOutDTO;
import com.cyvetia.photostars.rest.dto.ErrorDTO;
import com.cyvetia.photostars.rest.dto.user.RankingsGetMostStarsInDTO;
import com.cyvetia.photostars.rest.dto.user.RankingsGetMostSubscribersInDTO;
import com.cyvetia.photostars.rest.dto.user.RankingsInDTO;
import com.cyvetia.photostars.rest.dto.user.RankingsOutDTO;
import com.cyvetia.photostars.rest.dto.user.UserRankingSingleOutDTO;
import com.cyvetia.photostars.utils.PropertiesUtils;
import com.cyvetia.photostars.utils.StringUtils;
import com.cyvetia.photostars.utils.ui.infiniteScroll.InfiniteScrollListView;
import com.cyvetia.photostars.utils.ui.infiniteScroll.InfiniteScrollListener;
import com.cyvetia.photostars.utils.ui.infiniteScroll.InfiniteScrollOnScrollListener;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * A simple {@link Fragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link com.cyvetia.photostars.fragments.RankingsFragment.OnFragmentInteractionListener} interface
 * to handle interaction events.
 */
public class RankingsFragment extends Fragment implements InfiniteScrollListener {

    /**
     * Set in onCreateView; the row click listener uses it to start the profile screen.
     */
    public Activity mActivity;

    public View mView;

    private OnFragmentInteractionListener mListener;

    /**
     * Application context, used to build the UserService.
     */
    private Context mContext;

    private UserService userService;
    private InfiniteScrollListView userRankingsList;
    private InfiniteScrollOnScrollListener scrollListener;
    private UserRankingsListAdapter mUserRankingsListAdapter;

    /**
     * Stored user details, read for the ads setting, the country, the username and the session
     * token.
     */
    private HashMap<String, Object> userDetails;
    /**
     * Last row of the latest non-empty page. Its user id and its stars or subscriber count form
     * the paging cursor, and null means the next request is for the first page.
     */
    private UserRankingSingleOutDTO lastUserRankingItem;

    /**
     * Position in the userTypeCategories spinner: 0 asks for most stars, 1 for most subscribers,
     * and any other value takes the unknown branch in loadMore.
     */
    private int typeCategory;
    /**
     * The type spinner listener treats its first call as the selection the view starts with and
     * does not reload for it, since setupListView already asked for the first page.
     */
    private boolean typeFirstTime = true;

    /**
     * Position in the placeCategories spinner: 1 filters by the user's country, and any other
     * value sends no country.
     */
    private int placeCategory;
    private boolean placeFirstTime = true;

    /**
     * True while a request is in flight. It is cleared only by a response, an error, the
     * unknown-type branch, a spinner change or a new view. If it stays true, scrolling never loads
     * another page.
     */
    private boolean executing = false;

    /** The rankings request started last; a filter change or the end of the view drops it. */
    private GetMostTask rankingsTask;

    /**
     * Read from the arguments; when true, each request also carries the username and the session
     * token.
     */
    private boolean showOnlySubscriptions = false;

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     * @param showOnlySubscriptions Whether to show only the user's subscriptions.
     * @return A new instance of fragment RankingsFragment.
     */
    public static RankingsFragment newInstance(boolean showOnlySubscriptions) {
        RankingsFragment fragment = new RankingsFragment();
        Bundle args = new Bundle();
        // The key must match the one onCreate reads.
        args.putBoolean("showOnlySubscriptionsArg", showOnlySubscriptions);
        fragment.setArguments(args);
        return fragment;
    }

    public RankingsFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // With no arguments, for example after the empty constructor alone, the flag stays false.
        if (getArguments() != null) {
            showOnlySubscriptions = getArguments().getBoolean("showOnlySubscriptionsArg");
        }

        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // Both indices are stored as strings and parsed; with nothing stored both are 0, which
        // means most stars with no country filter.
        typeCategory = Integer.parseInt(sharedPref.getString("pref_rankings_type", String.valueOf(0)));
        placeCategory = Integer.parseInt(sharedPref.getString("pref_rankings_place", String.valueOf(0)));
    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onRankingsFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The cast fails at attach time if the host activity does not implement the interface,
            // and the exception is thrown again naming that activity.
            mListener = (OnFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Once this is cleared, onButtonPressed does nothing until the next attach.
        mListener = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mActivity = getActivity();
        mContext = getActivity().getApplicationContext();
        mView = inflater.inflate(R.layout.fragment_rankings, container, false);

        userService = new UserService(mContext);
        userDetails = userService.getUserDetails();

        // The user's enable_ads_setting string is parsed to a boolean, and mView is passed so the
        // banner is found in this fragment's layout.
        UIHelper.showAdBanner(getActivity(), mView, StringUtils.parseBoolean((String) userDetails.get("enable_ads_setting")));

        setupHeaderSpinners();

        // Builds the list and starts loading the first page with the filters already read.
        setupListView();

        return mView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancels the last started request when the view goes away; a new view starts again from
        // the first page in setupListView.
        if (rankingsTask != null) {
            rankingsTask.cancel(true);
        }
    }

    public void setupListView() {
        userRankingsList = (InfiniteScrollListView) mView.findViewById(R.id.userRankingsList);

        // The listener gets this fragment as its InfiniteScrollListener, so scrolling near the end
        // calls endIsNear.
        scrollListener = new InfiniteScrollOnScrollListener(this);
        userRankingsList.setListener(scrollListener);

        // A new adapter for each view; rows reach it through the list's appendItems.
        mUserRankingsListAdapter=new UserRankingsListAdapter(getActivity());
        userRankingsList.setAdapter(mUserRankingsListAdapter);

        AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener()
        {
            public void onItemClick(AdapterView<?> parent, View container, int position, long id) {
                // The username is found by walking the row layout: child 0, then its child 1, then
                // that child's child 1, then child 0, a TextView. Any change to the nesting of the
                // row layout breaks these casts or indexes.
                LinearLayout linearLayoutParent = (LinearLayout) container;
                LinearLayout user_ranking = (LinearLayout) linearLayoutParent.getChildAt(0);
                LinearLayout userItem = (LinearLayout) user_ranking.getChildAt(1);
                LinearLayout userInfo = (LinearLayout) userItem.getChildAt(1);
                TextView userUsername = (TextView) userInfo.getChildAt(0);
                String username = userUsername.getText().toString();

                Intent mIntent = new Intent(mActivity, UserProfileActivity.class);
                // The profile screen gets the clicked user's name under the key "username".
                mIntent.putExtra("username", username);
                mActivity.startActivity(mIntent);
            }
        };
        this.userRankingsList.setOnItemClickListener(itemClickListener);

        // Loads the first page straight away instead of waiting for a scroll event. A view made
        // again for this fragment starts from the first page too.
        lastUserRankingItem = null;
        executing = false;
        endIsNear();
    }

    public void setupHeaderSpinners() {
        // The spinners are new with each view, and so is their first selection.
        typeFirstTime = placeFirstTime = true;
        Spinner typeSpinner = (Spinner) mView.findViewById(R.id.type);
        ArrayAdapter<String> typeAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, getResources().getStringArray(R.array.userTypeCategories));
        typeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        typeSpinner.setAdapter(typeAdapter);
        typeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, final int position, long id) {
                // Updated on every call, the first one included, so the value always follows the
                // spinner.
                typeCategory = position;

                if (!typeFirstTime) {
                    spinnerSelectionActions();
                } else {
                    typeFirstTime = false;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // Restores the stored index, which must lie within the userTypeCategories array.
        typeSpinner.setSelection(typeCategory);

        Spinner placeSpinner = (Spinner) mView.findViewById(R.id.place);
        ArrayAdapter<String> placeAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, getResources().getStringArray(R.array.placeCategories));
        placeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        placeSpinner.setAdapter(placeAdapter);
        placeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, final int position, long id) {
                placeCategory = position;

                // As with the type spinner, only selections after the first one reload the list.
                if (!placeFirstTime) {
                    spinnerSelectionActions();
                } else {
                    placeFirstTime = false;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        placeSpinner.setSelection(placeCategory);
    }

    /**
     * Starts over for the new filter: clears the rows and the paging cursor. It also drops a
     * request that is still pending, whose rows belong to the old filter, and clears the in-flight
     * flag, so the reload is not blocked by it.
     */
    private void spinnerSelectionActions() {
        if (rankingsTask != null) {
            rankingsTask.cancel(true);
        }
        userRankingsList.resetItems();
        lastUserRankingItem = null;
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
        String country;

        // With place 1 the country comes from the user details, or from the defaultLocalCountry
        // string when none is stored; otherwise the request carries a null country.
        switch (placeCategory) {
            case 1 :
                country = (String) userDetails.get("country");
                if (country == null) {
                    country = getResources().getString(R.string.defaultLocalCountry);
                }
                break;
            default:
                country = null;
                break;
        }

        switch (typeCategory) {
            case 0 :
                RankingsGetMostStarsInDTO inStarsDTO = new RankingsGetMostStarsInDTO();
                fillRankingsInDTO(inStarsDTO, country);
                // The cursor sends the stars of the last row along with its user id, which
                // fillRankingsInDTO sets. For example, if the last page ended with user 57 at 120
                // stars, the next request sends lastStars 120 and lastID 57.
                if (lastUserRankingItem != null) {
                    inStarsDTO.setLastStars(lastUserRankingItem.getStars());
                }

                // The endpoint URL is read from the URL properties under user.rankings.most_stars;
                // the task reports itself as rankingsTask once it starts.
                GetMostTask wstStars = new GetMostTask(1, getActivity(), "Loading rankings...", inStarsDTO);
                wstStars.execute(new String[]{PropertiesUtils.getUrlsProps(getActivity()).getProperty("user.rankings.most_stars")});
                break;
            case 1 :
                RankingsGetMostSubscribersInDTO inSubscribersDTO = new RankingsGetMostSubscribersInDTO();
                fillRankingsInDTO(inSubscribersDTO, country);
                // The same cursor as for stars, but using the subscriber count of the last row.
                if (lastUserRankingItem != null) {
                    inSubscribersDTO.setLastSubscribers(lastUserRankingItem.getSubscribers());
                }

                GetMostTask wstSubscribers = new GetMostTask(1, getActivity(), "Loading rankings...", inSubscribersDTO);
                wstSubscribers.execute(new String[]{PropertiesUtils.getUrlsProps(getActivity()).getProperty("user.rankings.most_subscribers")});
                break;
            default:
                // An unknown type appends a message row instead of sending a request, and clears
                // the flag because no callback will do it.
                userRankingsList.appendItems(null, "Don't know this!!");
                executing = false;
                break;
        }
    }

    private void fillRankingsInDTO(RankingsInDTO inDTO, String country) {
        inDTO.setCountry(country);
        // The page size is read from the system properties under user.rankings.limit;
        // Integer.parseInt throws NumberFormatException if the value is absent or not a number.
        inDTO.setLimit(Integer.parseInt(PropertiesUtils.getSysProps(getActivity()).getProperty("user.rankings.limit")));
        inDTO.setOnlySubscriptions(showOnlySubscriptions);
        // Credentials are sent only for the subscriptions-only list.
        if (showOnlySubscriptions) {
            inDTO.setUsername((String) userDetails.get("username"));
            inDTO.setSessionToken((String) userDetails.get("session_token"));
        }
        // The last user id is part of the cursor for both ranking types.
        if (lastUserRankingItem != null) {
            inDTO.setLastID(lastUserRankingItem.getUserID());
        }
    }

    private void readGetMostResponse(RankingsOutDTO outDTO) {
        userRankingsList.appendItems((ArrayList) outDTO.getRankings(), null);

        // The cursor moves only when the page has rows; after an empty page it stays the same, so
        // the next scroll asks with the same cursor.
        if (outDTO != null && outDTO.getRankings() != null && outDTO.getRankings().size() > 0) {
            lastUserRankingItem = outDTO.getRankings().get(outDTO.getRankings().size() - 1);
        }
        // Clearing the flag lets the next scroll near the end load another page.
        executing = false;
    }

    private void readGetMostError(ErrorDTO errorDTO) {
        // The error message is shown as a row with no items.
        userRankingsList.appendItems(null, errorDTO.getMessage());
        executing = false;
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     * <p/>
     * See the Android Training lesson <a href=
     * "http://developer.android.com/training/basics/fragments/communicating.html"
     * >Communicating with Other Fragments</a> for more information.
     */
    public interface OnFragmentInteractionListener {
        public void onRankingsFragmentInteraction(Uri uri);
    }

    /*
     * WebServiceTask
     */
    private class GetMostTask extends AbstractWebServiceTask<RankingsInDTO, RankingsOutDTO> {

        /**
         * Passes RankingsOutDTO.class to the base task, which is why handleResponse can cast to
         * it; the overridden hooks send results back to the fragment.
         */
        public GetMostTask(int taskType, Context myContext, String processMessage, RankingsInDTO inDTO) {
            super(taskType, inDTO, RankingsOutDTO.class, myContext, processMessage);
        }

        @Override
        public void onInitActions() {
            // rankingsTask is set only here, so onDestroyView and a spinner change can cancel a
            // task only after its base has called this hook.
            rankingsTask = this;
        }

        public void handleResponse(AbstractOutDTO outDTO) {
            // This cast matches the RankingsOutDTO class given to the base constructor.
            readGetMostResponse((RankingsOutDTO) outDTO);
        }

        public void handleError(ErrorDTO errorDTO) {
            readGetMostError(errorDTO);
        }
    }
}

/*
 * Shows a grid of surveys fetched from the REST API and reloads it after the user comes back from
 * a survey. onCreate reads optional request parameters from the arguments. onCreateView builds the
 * grid and starts a background task that resolves the advertising ID. That task's onPostExecute
 * either sends the host to its questions screen or calls getSurveys, which merges the ID and
 * parameters into the request and switches the progress, retry and failure views according to the
 * response. When a survey link returns, onActivityResult fetches completed transactions, shows a
 * toast for each, clears the list and requests surveys again.
 */
package com.privinex.sdk.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.privinex.sdk.R;
import com.privinex.sdk.rest.AdscendAPI;
import com.privinex.sdk.rest.model.Survey;
import com.privinex.sdk.rest.video.ADRequestListener;
import com.privinex.sdk.ui.PriviNexWrapper;
import com.privinex.sdk.ui.MarketResearchActivity;
import com.privinex.sdk.ui.SurveyListInteractionListener;
import com.privinex.sdk.ui.SurveyView;
import com.privinex.sdk.util.CompletedOfferRequestListener;
import com.privinex.sdk.util.Util;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * A fragment representing a list of surveys.
 * <p>
 * Activities containing this fragment MUST implement {@link SurveyListInteractionListener}
 * interface.
 */
public class SurveyListFragment extends Fragment {

    private final String TAG =
            Util.tag( this.getClass().getSimpleName() );
    /**
     * Request code passed to startActivityForResult for survey links; onActivityResult acts only
     * on this code.
     */
    private static final int SURVEY_COMPLETE_CALLBACK = 1;
    /**
     * Set in onAttach and cleared in onDetach; the 404 branch of getSurveys checks it for null
     * before calling it.
     */
    protected SurveyListInteractionListener mListener;

    private TextView mNoSurveysAvailable;
    private ProgressBar mProgressBar;
    private Button mRetryBtn;
    private TextView mRequestFailedText;
    private ImageView mWhoopsIcon;

    private SurveysAdapter mAdapter;
    /**
     * Backing list shared with mAdapter; getSurveys appends to it and onActivityResult clears it,
     * each time followed by notifyDataSetChanged.
     */
    private ArrayList<Survey> datasource;
    /**
     * True while a survey request is in flight; credit-button taps are ignored until a callback
     * resets it.
     */
    private boolean loadingSurvey;
    private DeviceIDTask idTask;
    /**
     * Written by DeviceIDTask on its background thread, either the advertising ID or an empty
     * string when lookup fails; getSurveys sends it as the device option only when it is
     * non-empty.
     */
    private String adID;
    /**
     * When it equals "1", ignoring case, DeviceIDTask hands off to the host's questions screen
     * instead of loading surveys.
     */
    private String activity;
    /**
     * Extra request parameters merged into every survey request; the map stays empty unless
     * onCreate decodes some from the arguments.
     */
    private Hashtable<String, String> paramsDictionary = new Hashtable<String, String>();

    /**
     * The value only matters if it is set before DeviceIDTask reaches onPostExecute.
     */
    public void setIsFromIntegrated(String activity) {
        this.activity = activity;
    }

    @Override
    public void onAttach( Context context ) {
        super.onAttach( context );
        // Fails fast with a RuntimeException when the host does not implement the listener
        // interface, because the callbacks depend on it.
        if ( context instanceof SurveyListInteractionListener ) {
            mListener = (SurveyListInteractionListener) context;
        } else {
            throw new RuntimeException( context.toString()
                    + " must implement SurveyListInteractionListener" );
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
        // A cancelled task skips getSurveys in onPostExecute, so no request is started for a
        // detached fragment. There is no task when the view was never created.
        if (idTask != null)
            idTask.cancel(true);
    }

    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container,
                              Bundle savedInstanceState ) {
        View view = inflater.inflate( R.layout.adscend_fragment_survey_list, container, false );

        GridView gridView = view.findViewById(
                R.id.adscend_fragment_survey_list_collectionview );
        mNoSurveysAvailable = view.findViewById(
                R.id.adscend_fragment_survey_list_not_available );
        mProgressBar =  view.findViewById(
                R.id.adscend_fragment_survey_list_progressbar );
        mRetryBtn = view.findViewById(
                R.id.adscend_fragment_survey_list_retrybtn );
        mRequestFailedText = view.findViewById(
                R.id.adscend_fragment_survey_list_failed );
        mWhoopsIcon = view.findViewById(
                R.id.adscend_fragment_survey_list_whoops );
        ViewGroup footer = view.findViewById( R.id.adscend_logo_root );

        // Tapping the footer opens an external web page through an ACTION_VIEW intent.
        footer.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View view ) {
                startActivity( new Intent( Intent.ACTION_VIEW,
                        Uri.parse("http://sdk-vendor.example/publishers") ) );
            }
        } );

        // A new list and adapter are made each time the view is created, so surveys shown by an
        // earlier view are not carried over.
        datasource = new ArrayList<Survey>();
        mAdapter = new SurveysAdapter(getContext(), 0, datasource );
        gridView.setAdapter( mAdapter );

        // Surveys are requested once the advertising ID has been resolved
        idTask = new DeviceIDTask();
        idTask.execute();

        // Retry reruns getSurveys with the adID the task already resolved; the button is only made
        // visible by onFailure.
        mRetryBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getSurveys();
            }
        });

        return view;
    }

    @SuppressWarnings( "unchecked" )
    @Override
    public void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
        if ( getArguments() != null ) {
            String optionalParamsString = getArguments().getString("request_optional_params");
            if ( optionalParamsString != null ) {
                // Gson decodes the JSON object into a Hashtable without a type token, hence the
                // unchecked warning; for example {"age":"30"} yields the entry age to "30".
                paramsDictionary = new Gson().fromJson(optionalParamsString, Hashtable.class);
            }
        }
    }

    /**
     * Binds each Survey to a SurveyView row and wires its credits button to open the survey.
     */
    private class SurveysAdapter extends ArrayAdapter<Survey> {

        public SurveysAdapter(Context context, int textViewResourceId,
                              List<Survey> objects ) {
            super(context, textViewResourceId, objects);
        }

        @Override
        public View getView( final int position, View convertView, ViewGroup parent ) {
            // Reuses the recycled row when one is given, otherwise inflates a new SurveyView.
            SurveyView itemView = ( SurveyView ) convertView;
            if ( itemView == null ) {
                LayoutInflater inflater = LayoutInflater.from( getContext() );
                itemView = ( SurveyView ) inflater.inflate(
                        R.layout.adscend_surveys_list_item, null );
            }

            Survey survey = getItem( position );
            itemView.setModel( survey );
            // A new listener is attached on every bind, so a recycled row acts on its current
            // position and not on an old one.
            itemView.creditsBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v)
                {
                    if (loadingSurvey)
                        return;

                    Survey model = getItem(position);
                    Log.d("clicked url: " , model.clickURL);
                    // Opens the survey's click URL for a result, so that onActivityResult
                    // refreshes the list when the user returns.
                    startActivityForResult(new Intent(Intent.ACTION_VIEW,
                            Uri.parse(model.clickURL)), SURVEY_COMPLETE_CALLBACK );
                }
            });

            return itemView;
        }
    }

    @SuppressWarnings( "unchecked" )
    private void getSurveys() {
        // Set before the request so credit-button taps are dropped until onSuccess or onFailure
        // clears it.
        loadingSurvey = true;
        Hashtable<String, String> options = new Hashtable<>();

        if(adID.length() > 0) {
            options.put("device", adID);
        }

        // Optional parameters are added after the device entry, so a "device" key among them
        // replaces the advertising ID.
        options.putAll(paramsDictionary);

        // Only the spinner is visible while loading; the failure views stay hidden unless
        // onFailure shows them.
        mProgressBar.setVisibility(View.VISIBLE);
        mRetryBtn.setVisibility(View.GONE);
        mRequestFailedText.setVisibility(View.GONE);
        mWhoopsIcon.setVisibility(View.GONE);

        AdscendAPI.getAdscendAPI().getSurveys(getContext(), AdscendAPI.pubId,
                AdscendAPI.profileId, AdscendAPI.subId1, options,
                new ADRequestListener() {

                    @Override
                    public void onSuccess( int statusCode, Object responseBody ) {
                        // A 404 reported to onSuccess switches the host to its questions screen
                        // and leaves the list untouched.
                        if(statusCode == 404) {
                            loadingSurvey = false;
                            if(mListener != null) {
                                mListener.showQuestions();
                            }

                        } else {
                            // The response is cast to a list of Survey and appended, so a caller
                            // that wants a replacement clears datasource first, as
                            // onActivityResult does.
                            datasource.addAll( ( List< ? extends Survey > ) responseBody );
                            mAdapter.notifyDataSetChanged();

                            // An empty result shows the no-surveys text; otherwise the activity
                            // title changes, but only while the fragment is still attached.
                            if(datasource.size() == 0) {
                                mNoSurveysAvailable.setVisibility(View.VISIBLE);
                            } else {
                                mNoSurveysAvailable.setVisibility(View.GONE);

                                if(getActivity() != null)
                                    getActivity().setTitle("Choose From Available Surveys");
                            }
                        }
                        // Both branches end here, so the spinner is hidden after either outcome.
                        loadingSurvey = false;
                        mProgressBar.setVisibility(View.GONE);
                    }

                    @Override
                    public void onFailure( int statusCode, Object responseBody ) {
                        // A failure keeps any existing items and shows the retry button, failure
                        // text and icon.
                        loadingSurvey = false;
                        mProgressBar.setVisibility(View.GONE);
                        mRetryBtn.setVisibility(View.VISIBLE);
                        mRequestFailedText.setVisibility(View.VISIBLE);
                        mWhoopsIcon.setVisibility(View.VISIBLE);
                    }
                } );
    }

    /**
     * Only SURVEY_COMPLETE_CALLBACK is handled, and resultCode is not inspected.
     */
    public void onActivityResult( int requestCode, int resultCode, Intent data ) {
        switch (requestCode) {
            case SURVEY_COMPLETE_CALLBACK:

                CompletedOfferRequestListener requestListener =
                        new CompletedOfferRequestListener() {
                            @Override
                            public void onSuccess(
                                    ArrayList<Map<String, String>> completedOffersArray) {

                                // Each entry's key and value are shown in a toast, and the entry
                                // is then removed from its map through the iterator; a null array
                                // skips straight to the refresh.
                                if ( completedOffersArray != null ) {
                                    for ( Map<String, String> map : completedOffersArray ) {
                                        Iterator it = map.entrySet().iterator();
                                        while ( it.hasNext() ) {
                                            Map.Entry pair = (Map.Entry) it.next();
                                            Toast.makeText( getContext(),
                                                    pair.getKey() + " has been completed with currency " +
                                                            pair.getValue(), Toast.LENGTH_SHORT ).show();
                                            it.remove();
                                        }
                                    }
                                }

                                // Clearing before getSurveys keeps the refreshed list from holding
                                // duplicates, because getSurveys appends.
                                datasource.clear();
                                mAdapter.notifyDataSetChanged();
                                getSurveys();
                            }

                            @Override
                            public void onFailure( Object responseBody ) {
                                // On failure the list is neither cleared nor reloaded.
                                Log.d( "PriviNexWrapper", "getCompletedSurveys onFailure()");
                            }
                        };

                // Completed transactions are looked up with the ad wall ID, whereas the survey
                // request uses the profile ID.
                PriviNexWrapper.getCompletedTransactions(getContext(),
                        AdscendAPI.pubId, AdscendAPI.adwallId, AdscendAPI.subId1, requestListener);

                break;
        }
    }

    /**
     * Resolves the advertising ID off the main thread, then loads surveys or hands off to the
     * questions screen on the main thread.
     */
    private class DeviceIDTask extends AsyncTask<Void, Void, String> {
        @Override
        protected String doInBackground(Void... params) {
            AdvertisingIdClient.Info idInfo;
            try
            {
                // getAdvertisingIdInfo blocks and can throw, for example when Google Play services
                // is unavailable; any exception falls back to an empty ID, which getSurveys then
                // leaves out of the request.
                idInfo = AdvertisingIdClient.getAdvertisingIdInfo(getContext());
                adID = idInfo.getId();
            }
            catch (Exception ex)
            {
                Log.d(TAG, "Could not retrieve Google Services AdID");
                adID = "";
            }
            return adID;
        }

        @Override
        protected void onPostExecute(String result) {
            // The integrated flag is checked before cancellation, and this path casts the host to
            // MarketResearchActivity.
            if ( activity != null && activity.equalsIgnoreCase("1") ) {
                ((MarketResearchActivity) getActivity()).showQuestions();
            }
            else if ( !this.isCancelled() ) {
                // Skipped when onDetach has cancelled the task.
                getSurveys();
            }
        }

    }

}

/*
 * Drives the word list screen for a DictActivity. For dictionary types 0 and 1 it wires a search
 * box, a voice input button and a clear button. For all other types it wires a history/favorites
 * bar with edit, done and delete-all buttons. Typing starts a background lookup that repeats until
 * the typed word stops changing, then posts the found index to the UI thread, which scrolls the
 * list there. On pause, the search word and scroll position are saved in SharedPreferences per
 * type prefix, and on resume they are restored. SettingControl needs mDictActivity and mBisObject,
 * which come from SetupListFragment or the parent fragment.
 */
package alnoria.common.code;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Handler;
import android.speech.RecognizerIntent;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import java.util.List;

public class ListFragment extends Fragment
{
	/**
	 * Bound to the looper of the thread that constructs the fragment. The lookup thread posts
	 * UpdateLookingUp through it.
	 */
	private Handler mHandler = new Handler();
	/**
	 * Written by the lookup thread and read by UpdateLookingUp. It holds the index lookUpWord
	 * returned for the last word searched.
	 */
	private int mItemPos = 0;
	private DictArrayAdapter mAdapter;
	/**
	 * Latest word wanted by the search box. It is also saved on pause and restored on resume.
	 */
	private String sSearchingWord;
	/**
	 * True while a lookup thread runs. It is only changed inside the synchronized StartLookingUp
	 * and KeepLookingUp.
	 */
	private boolean bLookingUp = false;
	public DictActivity mDictActivity;
	public BisObject mBisObject;
	public boolean mbEditMode = false;
	private static final int VOICE_RECOGNITION_REQUEST_CODE = 1234;
	/**
	 * Set in onCreateView when some activity can handle speech recognition. When it is false, the
	 * voice button is hidden.
	 */
	private boolean bCheckVoice = false;
	/**
	 * While true, the text watcher ignores changes, so text set by code starts no lookup.
	 */
	private boolean bTextUpdateByList = false;
	private String VoiceResult = "";
	/**
	 * Set once the first view is built. RefreshIconsStatus does nothing before then.
	 */
	private boolean m_bWindowCreated = false;
	/**
	 * Kept so the getView override can return the inflated layout before the framework has
	 * attached it.
	 */
	public View RootView;

//-------------------------------------------------------------------------------------------------------------
	void showToastMessage(String sMessage)
	{
		// Messages are not shown
	}

//-------------------------------------------------------------------------------------------------------------
	public void SettingControl()
	{
		// Falls back to the parent fragment. A parent that is not a DictActivity makes the cast
		// throw ClassCastException. A null parent leaves mDictActivity null, and then nothing is
		// wired.
		if(mDictActivity == null)
		{
			mDictActivity = (DictActivity) getParentFragment();
		}
		if(mBisObject == null && mDictActivity != null)
			mBisObject = mDictActivity.mBisObject;

		// The adapter is built once. Later calls reuse it and only rebind listeners and set
		// visibilities again.
		if(mAdapter == null && mBisObject != null && mDictActivity != null)
		{
			String[] placeholder = new String[1];
			mAdapter = new DictArrayAdapter(mDictActivity.getActivity().getBaseContext(), placeholder, mBisObject, mDictActivity);
		}

		if(mAdapter != null && mDictActivity != null)
		{
			// The adapter can exist before any view does; in that case the wiring waits for a
			// later call.
			if(mBisObject == null || getView() == null)
				return;

			ListView oListView = getView().findViewById(Const.GetResource(R.id.listview));
			if(oListView != null)
			{
				oListView.setAdapter(mAdapter);
				// A tap hands the row position to the activity so it can show that item's detail.
				oListView.setOnItemClickListener
				(new AdapterView.OnItemClickListener()
				{
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id)							
					{
						if(mDictActivity != null)
							mDictActivity.showDetailForItem(position);
					}
				});
			}

            View oDictSearchBar = getView().findViewById(Const.GetResource(R.id.id_dictsearchbar));
			View oHistoryFavBar = getView().findViewById(Const.GetResource(R.id.id_historyfavbar));

			// Types 0 and 1 get the search bar, and every other type gets the history/favorites
			// bar.
			if(mDictActivity.mDictType == 1 || mDictActivity.mDictType == 0)
			{
				if(oHistoryFavBar != null)
					oHistoryFavBar.setVisibility(View.GONE);

				EditText oEditText = getView().findViewById(Const.GetResource(R.id.id_inputtext));
				if(oEditText != null)
				{
					oEditText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
					oEditText.addTextChangedListener(new TextWatcher()
					{
						@Override
						public void afterTextChanged(Editable s) 
						{
						}

						@Override
						public void beforeTextChanged(CharSequence s, int start,int count, int after) 
						{
						}

						@Override
						public void onTextChanged(CharSequence s, int start,int before, int count) 
						{
							// Ignores text set by onResume, and by UpdateEditBox when suppression
							// is on.
							if(bTextUpdateByList == true)
								return;
							
							// Lower-cased before the lookup, so typing "Apple" searches "apple".
							String sText = s.toString().toLowerCase();

							// Only a change made while no lookup is running starts a thread. Later
							// changes just replace sSearchingWord, and the running loop picks them
							// up.
							if( StartLookingUp(sText) )
							{
								Thread thread = new Thread()
								{
									@Override
									public void run()
									{
										String sWord = "";
										// Repeat the lookup until the searched word no longer changes
										while(KeepLookingUp(sWord))
										{
											// Example: the user types "ca" and quickly adds "t".
											// The thread looks up "ca", sees sSearchingWord is now
											// "cat", looks up "cat", finds no further change and
											// ends.
											sWord = sSearchingWord;
											boolean[] bFind = new boolean[1];
											// Each pass overwrites mItemPos, so only the index for
											// the final word is used for scrolling.
											mItemPos = (int)mBisObject.lookUpWord(sWord, mDictActivity.mDictType, bFind);
										}

										// Scrolling must happen on the UI thread, so the result
										// goes through mHandler.
										mHandler.post(UpdateLookingUp);
									}
								};
								thread.start();
							}
						}
					});

					oEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() 
					{
					    @Override
					    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) 
					    {
					        // The search key sends the text as typed, not lower-cased, to the
					        // activity. Returning false leaves the action unconsumed.
					        if (actionId == EditorInfo.IME_ACTION_SEARCH) 
					        {
					        	EditText oEditText = getView().findViewById(Const.GetResource(R.id.id_inputtext));
					        	if(oEditText != null)
					        	{
					        		String sWord = oEditText.getText().toString();

						            if(sWord != null && sWord.length() > 0)
						            {
						            	// Stored on the activity before the posted run, so
						            	// SearchText reads the word from there.
						            	mDictActivity.msSelection = sWord;
						                mDictActivity.getActivity().runOnUiThread(new Runnable() 
						                {
											@Override
											public void run() 
											{
												mDictActivity.SearchText(mDictActivity.msSelection);
											}
						                });
						            }
					        	}
					        }
					        return false;
					    }
					});
				}
                ImageButton btVoice = getView().findViewById(Const.GetResource(R.id.id_voiceicon));

				if(btVoice != null)
				{
					if(bCheckVoice == true)
					{
						btVoice.setOnClickListener
						(
							new View.OnClickListener() 
							{
								@Override
								public void onClick(View v) 
								{
									VoiceRecognise();
								}
							}
						);
					}
					else
					{
						// Hidden when onCreateView found no speech recognizer.
						btVoice.setVisibility(View.GONE);
					}

				}
				ImageButton oClearText = getView().findViewById(Const.GetResource(R.id.id_clearinputtext));
				if(oClearText != null)
				{
					oClearText.setOnClickListener
					(
		            	new View.OnClickListener()
		            	{
							@Override
							public void onClick(View v) 
							{
								// Clearing passes true, so the empty text starts no lookup.
								UpdateEditBox("", true);
							}
		            	}
		            );
				}
			}
			else
			{
				if(oDictSearchBar != null)
					oDictSearchBar.setVisibility(View.GONE);

				if(oHistoryFavBar != null)
					oHistoryFavBar.setVisibility(View.VISIBLE);

				// Done and delete-all show only in edit mode, and edit shows only outside it,
				// matching ChangeEditMode.
				ImageButton btn = getView().findViewById(Const.GetResource(R.id.id_btdone));
				if(btn != null)
				{
					if (mbEditMode == false)
						btn.setVisibility(View.GONE);
					else
						btn.setVisibility(View.VISIBLE);

					btn.setOnClickListener(
							new View.OnClickListener()
							{

								@Override
								public void onClick(View v) 
								{
									ChangeEditMode(false);
								}
							});

				}

				ImageButton editbtn = getView().findViewById(Const.GetResource(R.id.id_btedit));
				if(editbtn != null)
				{
					if (mbEditMode == false)
						editbtn.setVisibility(View.VISIBLE);
					else
						editbtn.setVisibility(View.GONE);

					editbtn.setOnClickListener(
							new View.OnClickListener()
							{

								@Override
								public void onClick(View v) 
								{
									ChangeEditMode(true);
								}
							});

				}

				btn = getView().findViewById(Const.GetResource(R.id.id_btdelall));
				if(btn != null)
				{
					if (mbEditMode == false)
						btn.setVisibility(View.GONE);
					else
						btn.setVisibility(View.VISIBLE);

					btn.setOnClickListener(new View.OnClickListener()
					{

						@Override
						public void onClick(View v) 
						{
							DeleteAll();
						}

					}); 
				}
			}
		}
	}
	
//-------------------------------------------------------------------------------------------------------------
	protected void VoiceRecognise() 
	{
        // Asks a recognizer for free-form speech with a 3000 ms minimum input length. The answer
        // comes back in onActivityResult under VOICE_RECOGNITION_REQUEST_CODE.
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);

        // Given an hint to the recognizer about what the user is going to say
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);

        intent.putExtra(RecognizerIntent.EXTRA_SPEECH_INPUT_MINIMUM_LENGTH_MILLIS, 3000L);

        // Cleared first, so a failed attempt leaves no earlier result in place.
        VoiceResult = "";
        intent.putExtra(RecognizerIntent.EXTRA_PROMPT, "Speak Now");
        startActivityForResult(intent, VOICE_RECOGNITION_REQUEST_CODE);
	}

//-------------------------------------------------------------------------------------------------------------
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
        if (requestCode == VOICE_RECOGNITION_REQUEST_CODE && resultCode == Activity.RESULT_OK) 
        {
    	    // Takes the first candidate in the recognizer's result list.
    	    VoiceResult = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS).get(0);
    	    
    	    // Placed 100 ms later with lookup enabled, so the spoken word goes through the text
    	    // watcher and is looked up like typed text.
    	    new Handler().postDelayed(new Runnable() 
        	{
    	        @Override
    	        public void run() 
    	        {
    	        	UpdateEditBox(VoiceResult, false);
    	        }
    	    }, 100);
    	    
        } 
        else if(resultCode == RecognizerIntent.RESULT_AUDIO_ERROR)
        {
        	// Each error code goes to showToastMessage, which displays nothing.
        	showToastMessage("Audio Error");
        }
        else if(resultCode == RecognizerIntent.RESULT_CLIENT_ERROR)
        {
        	showToastMessage("Client Error");
        }
        else if(resultCode == RecognizerIntent.RESULT_NETWORK_ERROR)
        {
        	showToastMessage("Network Error");
        }
        else if(resultCode == RecognizerIntent.RESULT_NO_MATCH)
        {
        	showToastMessage("No Match");
        }
        else if(resultCode == RecognizerIntent.RESULT_SERVER_ERROR)
        {
        	showToastMessage("Server Error");
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

//-------------------------------------------------------------------------------------------------------------
    public void SetupListFragment(DictActivity oDictActivity)
    {
    	// Lets the owner supply both references before the view exists, so SettingControl has no
    	// need to fall back to the parent fragment.
    	mDictActivity = oDictActivity;
        mBisObject = oDictActivity.mBisObject;
    }

//-------------------------------------------------------------------------------------------------------------
    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) 
    {
    	RootView = inflater.inflate(Const.GetResource(R.layout.fragment_list), container, false);

    	// Asked before SettingControl, which shows or hides the voice button.
    	PackageManager pm = requireActivity().getPackageManager();
    	List<ResolveInfo> activities = pm.queryIntentActivities(
    	        new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH), 0);
    	// Any activity able to take the recognize-speech intent enables the voice button. This
    	// check must come before SettingControl.
    	if(activities.size() != 0)
    	{
    		bCheckVoice = true; 
    	}

    	// Reaches RootView through the getView override, because the framework has not yet
    	// attached this view.
    	SettingControl();
    	m_bWindowCreated = true;
    	
        return RootView;
    }

    @Override
    public View getView()
	{
		// Before the framework attaches the view, callers get RootView instead of null.
		View oView = super.getView();
		if(oView == null)
			oView = RootView;

		return oView;
	}
//-------------------------------------------------------------------------------------------------------------
	@Override
	public void onPause()
	{
		super.onPause();

		// Saves under a preferences name built from the type prefix, so each dictionary type keeps
		// its own word and scroll. Top is the first visible row's pixel offset, or 0 when there
		// are no rows.
		ListView oListView = getView().findViewById(Const.GetResource(R.id.listview));

		if (mDictActivity == null || oListView == null)
			return;

		int index = oListView.getFirstVisiblePosition();
		View v = oListView.getChildAt(0);
		int top = (v == null) ? 0 : v.getTop();
		String sSearchingName = "ListFrag"+mDictActivity.getTypePrefix();
		SharedPreferences.Editor editor = mDictActivity.getActivity().getSharedPreferences(sSearchingName, Activity.MODE_PRIVATE).edit();
		editor.putString("Searching_Word", sSearchingWord);
		editor.putInt("Visible_Item", index);
		editor.putInt("Scroll_Top", top);
		editor.commit();
	}	

//-------------------------------------------------------------------------------------------------------------
	@Override
	public void onResume()
	{
		Log.d("Resume checking", "ListFragment Start");
		super.onResume();
		Log.d("Resume checking", "ListFragment End");
		
		// Each resume starts outside edit mode.
		mbEditMode = false;

		ListView oListView = getView().findViewById(Const.GetResource(R.id.listview));

		if (mDictActivity == null || oListView == null)
			return;

		String sSearchingName = "ListFrag"+mDictActivity.getTypePrefix();
	
		SharedPreferences prefs = mDictActivity.getActivity().getSharedPreferences(sSearchingName, Activity.MODE_PRIVATE);

		// Restores the first visible row and its pixel offset, defaulting to the top of the list.
		oListView.setSelectionFromTop(prefs.getInt("Visible_Item", 0),prefs.getInt("Scroll_Top", 0));

		sSearchingWord = prefs.getString("Searching_Word", ""); 

		EditText oEditText = getView().findViewById(Const.GetResource(R.id.id_inputtext));
		if(oEditText != null)
		{
			// Suppressed so that restoring the saved word does not start a lookup that would
			// scroll away from the restored position.
			bTextUpdateByList = true;
			oEditText.setText(sSearchingWord);
			bTextUpdateByList = false;
		}
	}

//-------------------------------------------------------------------------------------------------------------
    private Runnable UpdateLookingUp =  new Runnable()
	{
	    @Override
	    public void run() 
	    {
	    	ListView oListView = getView().findViewById(Const.GetResource(R.id.listview));
			if(oListView != null)
				oListView.setSelection(mItemPos);
	    }
	};

//-------------------------------------------------------------------------------------------------------------
	// The text watcher and the lookup thread meet here under one lock: a new word either reaches
	// the running loop or starts the next thread, never a second one at the same time.
	private synchronized boolean StartLookingUp(String sText)
	{
		// The word is stored even while a lookup runs; that is how the running loop sees it.
		sSearchingWord = sText;
		if(bLookingUp == true)
			return false;
		bLookingUp = true;
		return true;
	}

	// True while the searched word differs from the one just looked up; else ends the lookup.
	private synchronized boolean KeepLookingUp(String sWord)
	{
		// Reference comparison works here because the loop assigns sWord from sSearchingWord, so
		// the two match until a new string is stored.
		if(sWord != sSearchingWord)
			return true;
		// Cleared under the same lock, so a word stored after this starts a new thread.
		bLookingUp = false;
		return false;
	}

//-------------------------------------------------------------------------------------------------------------
	public void RefreshIconsStatus()
	{
		if(m_bWindowCreated == false)
			return;
		
		// requireView throws IllegalStateException when the fragment has no view.
		View oView = requireView();
		if(oView != null)
		{
			ListView oListView = oView.findViewById(Const.GetResource(R.id.listview));
			if(oListView != null)
				oListView.invalidateViews();
		}
	}

//-------------------------------------------------------------------------------------------------------------
	public void ChangeEditMode(boolean bEdit)
	{
		mbEditMode = bEdit;
		ImageButton btDone = getView().findViewById(Const.GetResource(R.id.id_btdone));
		ImageButton btDel = getView().findViewById(Const.GetResource(R.id.id_btdelall));
		ImageButton btEdit = getView().findViewById(Const.GetResource(R.id.id_btedit));
		if(mbEditMode == true)
		{
			if(btDone != null)
				btDone.setVisibility(View.VISIBLE);

			if(btDel != null)
				btDel.setVisibility(View.VISIBLE);
			
			if(btEdit != null)
				btEdit.setVisibility(View.GONE);
		}
		else
		{
			if(btDone != null)
				btDone.setVisibility(View.GONE);

			if(btDel != null)
				btDel.setVisibility(View.GONE);
			
			if(btEdit != null)
				btEdit.setVisibility(View.VISIBLE);
		}
		
		// Redraws the rows so DictArrayAdapter swaps icons for delete buttons, or back.
		RefreshIconsStatus();
	}

//-------------------------------------------------------------------------------------------------------------
	private boolean bDeleteAllConfirming = false;
	
	// The first press only asks for confirmation; a second press within one second deletes everything
	protected void DeleteAll()
	{
		// Works only in edit mode. Example: a press at 0 ms shows the toast, a press at 500 ms
		// deletes all items of the current type, and a press at 1500 ms only shows the toast
		// again.
		if(mbEditMode == true && mBisObject != null && mDictActivity != null)
		{
			if(bDeleteAllConfirming == false)
			{
				Toast.makeText(mDictActivity.getActivity().getApplicationContext(), 
						mDictActivity.getResources().getString(Const.GetResource(R.string.delete_all_confirm)), Toast.LENGTH_SHORT).show();
				bDeleteAllConfirming = true;
				new Handler().postDelayed(new Runnable()
				{
			        @Override
			        public void run() 
			        {
			        	bDeleteAllConfirming = false;
			        }
			    }, 1000);
				return;
			}
			
			// The activity refreshes after the delete so the emptied list is redrawn.
			mBisObject.DeleteAll(mDictActivity.mDictType);
			mDictActivity.RefreshFavoriteStatus();
		}
	}
	
//-------------------------------------------------------------------------------------------------------------
	public void UpdateEditBox(String sWord, boolean bSuppressLookup)
	{
		View oView = getView(); 
		if(oView != null)
		{
			EditText oEditText = oView.findViewById(Const.GetResource(R.id.id_inputtext));
			if(oEditText != null)
			{
				// The flag wraps setText because the watcher fires inside it. sSearchingWord is
				// set afterwards, so a lookup started by setText can see the word on its next loop
				// check.
				bTextUpdateByList = bSuppressLookup;
				oEditText.setText(sWord);
				sSearchingWord = sWord;
				bTextUpdateByList = false;
			}
		}
	}

//-------------------------------------------------------------------------------------------------------------
	public void UpdateEditBox(String sWord)
	{
		// This form never starts a lookup.
		UpdateEditBox(sWord, true);
	}

//-------------------------------------------------------------------------------------------------------------
}

/*
 * Fills a ListView with word rows. The number of rows and their content come from BisObject for
 * the activity's current dictionary type, not from the string array given to the constructor. Each
 * row shows the word and its icon, plus a phonetic for types 0 and 1. When the owning ListFragment
 * is in edit mode, the icon is swapped for a delete button. That button removes the word from
 * history or favorites and asks the activity to refresh.
 */
package alnoria.common.code;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

//-------------------------------------------------------------------------------------------------------------
public class DictArrayAdapter extends ArrayAdapter<String> 
{
	private final Context context;
	public BisObject mBisObject;
	public DictActivity mDictActivity;

//-------------------------------------------------------------------------------------------------------------		
	class DeleteItemClickListener implements View.OnClickListener
	{
		public WordInfo mWordInfo;
		@Override
		public void onClick(View view) 
		{
			if(mWordInfo != null) 
			{
				// History list
				if(mDictActivity.mDictType == HistoryHelper.HISTORY)
					mBisObject.mHisHelper.RemoveHistory(mWordInfo.getWord(), mWordInfo.iDictType);

				// Favorite list
				if(mDictActivity.mDictType == HistoryHelper.FAVORITES)
					mBisObject.mHisHelper.RemoveFavorite(mWordInfo.getWord(), mWordInfo.iDictType);
				
				// Runs after any click that has a word, so the activity redraws even when the
				// current type is neither history nor favorites and nothing was removed.
				mDictActivity.RefreshFavoriteStatus();				
			}
		}
	}	

//-------------------------------------------------------------------------------------------------------------
	public DictArrayAdapter(Context context, String[] values, BisObject oBisObject, DictActivity oDictActivity)
	{
		// The values array only satisfies the base constructor. Row count comes from getCount and
		// row text from BisObject, which is why ListFragment passes a one-element placeholder.
		super(context, Const.GetResource(R.layout.rowlayout), values);
		this.context = context;
		mBisObject = oBisObject;
		mDictActivity = oDictActivity;
	}
	
//-------------------------------------------------------------------------------------------------------------	
	@SuppressLint("DefaultLocale")@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View rowView= inflater.inflate(Const.GetResource(R.layout.rowlayout), parent, false);
		TextView textView = rowView.findViewById(Const.GetResource(R.id.bis_item_word));
		TextView phoneticView = rowView.findViewById(Const.GetResource(R.id.bis_item_phonetic));
		ImageView imageView = rowView.findViewById(Const.GetResource(R.id.bis_item_icon));
		
		ImageView delIcon = rowView.findViewById(Const.GetResource(R.id.bis_item_del));

		// Without both references, or without a word for this position, the row is returned just
		// as inflated, with the layout's default text and visibility.
		if(mBisObject != null && mDictActivity != null)
		{
			WordInfo oWordInfo = mBisObject.getItemFromID(position, mDictActivity.mDictType);
			if(oWordInfo != null)
			{
				textView.setText(oWordInfo.getWord());
				imageView.setImageResource(mBisObject.getItemIconResource(oWordInfo, mDictActivity.mDictType));
				String sPhonetic = oWordInfo.sPhonetic;
				// Phonetics are shown only for the dictionary types 0 and 1
				if(mDictActivity.mDictType != 0 && mDictActivity.mDictType != 1)
					sPhonetic = "";

				// An empty phonetic uses GONE rather than INVISIBLE, so the row leaves no blank
				// line where the phonetic would be.
				if(sPhonetic.length() > 0)
				{
					phoneticView.setText(sPhonetic);
					phoneticView.setVisibility(View.VISIBLE);
				}
				else
				{
					phoneticView.setVisibility(View.GONE);
				}

				// If the activity has no list fragment yet, both icon views keep the visibility
				// the layout gives them.
				if(mDictActivity.mListFragment != null)
				{
					if(mDictActivity.mListFragment.mbEditMode == true)
					{
						imageView.setVisibility(View.GONE);
						delIcon.setVisibility(View.VISIBLE);
						// Each row gets its own listener bound to its own word, so a click deletes
						// the word shown in that row.
						DeleteItemClickListener listener = new DeleteItemClickListener();
						listener.mWordInfo = oWordInfo;
						delIcon.setOnClickListener(listener);
					}
					else 
					{
						imageView.setVisibility(View.VISIBLE);
						delIcon.setVisibility(View.GONE);
					}
				}
			}
		}
		
		return rowView;
	}
//-------------------------------------------------------------------------------------------------------------
	@Override
	public int getCount() 
	{
		// The count is read from BisObject for the current type each time the list asks, whatever
		// length the constructor array had.
		return mBisObject.GetItemCount(mDictActivity.mDictType);
	}
}

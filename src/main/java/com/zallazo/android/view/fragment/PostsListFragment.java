/*
 * Shows a paged list of section items and asks for further pages as the user scrolls to the
 * bottom. On first display the data comes from the section cache or from saved state, and setData
 * decides whether a fresh first page is requested through DataController. Results come back
 * through onSectionParseFinished. A first-page result replaces the data, while a later page
 * appends only items not already in the list. While a request is out, a dimming view fades in and
 * item clicks are detached. Both are undone when a result arrives. A click opens the detail screen
 * at navigation stage 0, or otherwise starts a nested section one stage lower.
 */
package com.zallazo.android.view.fragment;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zallazo.android.R;
import com.zallazo.android.ctrl.Cacher;
import com.zallazo.android.ctrl.DataController;
import com.zallazo.android.ctrl.parsers.SectionParser;
import com.zallazo.android.model.AppTheme;
import com.zallazo.android.model.ConfigItem;
import com.zallazo.android.model.ListData;
import com.zallazo.android.model.SectionData;
import com.zallazo.android.utility.Utility;
import com.zallazo.android.view.activity.BaseSectionActivity;
import com.zallazo.android.view.activity.PostDetailActivity;
import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;

import java.util.ArrayList;
import java.util.EventListener;
import java.util.List;

public class PostsListFragment extends BaseFragment implements SectionParser.OnSectionParsedListener, AbsListView.OnScrollListener, AdapterView.OnItemClickListener {

	/**
	 * Keys for the config in the fragment arguments and for the data and scroll position in the
	 * saved instance state.
	 */
	private interface BundleKeys {
		public static final String DATA = "postListDataKey";
		public static final String POSITION = "postListPositionKey";
		public static final String CONFIG = "postListConfigKey";
	}
	
	/**
	 * Row view holder kept in each row's tag, so the findViewById lookups run only when a row is
	 * inflated.
	 */
	private static class ListArgs {
		public RelativeLayout moreResults;
		public RelativeLayout content;
		public TextView title;
		public TextView description;
		public ImageView thumbnail;		
	}
	
    /**
     * Shows mItems plus, when mHasMoreResults is true, one extra trailing row that shows the
     * more-results indicator instead of content. For example, 10 items with more results give a
     * count of 11, and position 10 is the indicator row.
     */
    private static class PostAdapter extends BaseAdapter{

        private List<ListData> mItems;
        private boolean mHasMoreResults;
        private final AQuery mAQuery;
        /**
         * Picks both the row layout and the title typeface, fixed for the adapter's lifetime.
         */
        private final boolean mShowDatabaseItems;
 
        public PostAdapter(Context context, List<ListData> posts, boolean showDatabaseItems){
            mItems = posts;
            mAQuery = new AQuery(context);
            mShowDatabaseItems = showDatabaseItems;
        }
        
        /**
         * Keeps the given list object itself, so later additions to it appear on the next redraw.
         */
        public void updateList(List<ListData> data) {
        	mItems = data;
        	notifyDataSetChanged();
        }
        
        @Override
        public int getCount() {
        	final int size = mItems.size();
            return size + (mHasMoreResults ? 1 : 0);
        }
 
        @Override
        public ListData getItem(int position){
            // Only positions below mItems.size() are valid here; getView checks for the indicator
            // row before it calls this.
            return mItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }
        
        public void setHasMoreResults(boolean value) {
        	mHasMoreResults = value;
        	notifyDataSetChanged();
        }
        
        @Override
        public View getView(int position, View convertView, ViewGroup parent){
            View view = convertView;
 
            // Inflates only when there is no recycled view. Fonts are set once per inflated row
            // because they do not change between items.
            if (view == null){
            	final AppTheme theme = DataController.getAppTheme();
            	final int layoutID = (mShowDatabaseItems ? R.layout.item_database_list : R.layout.item_root_list);
                view = LayoutInflater.from(parent.getContext()).inflate(layoutID, parent, false);
                final ListArgs args = new ListArgs();
                args.moreResults = (RelativeLayout)view.findViewById(R.id.sectionList_moreResults);
                args.content = (RelativeLayout)view.findViewById(R.id.sectionList_content);
                args.title = (TextView)view.findViewById(R.id.txt_title);
                args.description = (TextView)view.findViewById(R.id.txt_description);
                args.thumbnail = (ImageView)view.findViewById(R.id.img_thumbnail);
                args.title.setTypeface(mShowDatabaseItems ? theme.databaseTitleFont : theme.font);
                args.description.setTypeface(theme.font);
                view.setTag(args);
            }
            
            final ListArgs args = (ListArgs)view.getTag();
            // The last row is the indicator only while more results exist. A recycled view may be
            // in either state, so both branches set the visibility of both parts.
            if (getCount() > 0 && position == getCount()-1 && mHasMoreResults) {
            	args.content.setVisibility(View.GONE);
            	args.moreResults.setVisibility(View.VISIBLE);
            } else {
            	args.content.setVisibility(View.VISIBLE);
            	args.moreResults.setVisibility(View.GONE);
           
            	final ListData item = getItem(position);
                args.title.setText(item.title);
                args.description.setText(item.description);
                // The callback puts whatever bitmap the load returns onto this row's thumbnail.
                mAQuery.id(args.thumbnail).image(item.thumbnailURL, false, true, 0, 0, new BitmapAjaxCallback() {
					@Override
					public void callback(String url, ImageView iv,
							Bitmap bm, AjaxStatus status) {
						args.thumbnail.setImageBitmap(bm);
					}
                	
                });
            }
            
 
            return view;
        }
        
        /**
         * Only real items are clickable, so the indicator row at position mItems.size() is
         * disabled. Negative positions throw.
         */
        @Override
        public boolean isEnabled(int position) {
        	if (position < 0) {
        		throw new ArrayIndexOutOfBoundsException(position);
        	}
        	
        	return position < mItems.size();
        }
        
        @Override
        public boolean areAllItemsEnabled() {
        	return false;
        }
    }
    
    public static PostsListFragment getFragment(ConfigItem config, OnPostListDataFectchListener listListener) {
    	return getFragment(config, listListener, null);
    }
    
	/**
	 * Only the config goes into the arguments, which survive recreation. The listeners are set on
	 * this instance and are not saved, so a recreated fragment has none until they are set again.
	 */
	public static PostsListFragment getFragment(ConfigItem config, 
			OnPostListDataFectchListener listListener,
			OnUserInteractionListener interactionListener) {
		final Bundle params = new Bundle();
		params.putParcelable(BundleKeys.CONFIG, config);
		
		final PostsListFragment frag = new PostsListFragment();
		frag.setArguments(params);
		frag.setOnPostListDataFectchListener(listListener);
		frag.setOnUserInteractionListener(interactionListener);
		return frag;
	}
	

	private PostAdapter mPostAdapter;
    private SectionData mData;
	/**
	 * True while a next-page request is out. It blocks duplicate page requests from repeated
	 * scroll events and is cleared when a page arrives, when a null result arrives, or when the
	 * request could not be sent.
	 */
	private boolean mIsFetchingNextSet;
	private OnPostListDataFectchListener mListListener;
	private OnUserInteractionListener mUserInteractionListener;
	/**
	 * First visible row at the last reported user scroll; it is saved and restored so a restore
	 * does not count as a new scroll.
	 */
	private int mLastScrollPosition;
	private TextView mErrorText;
	private View mDimmingView;
	private ConfigItem mConfig;
	
	public PostsListFragment() {
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The layout must hold a ListView with android.R.id.list, the no-results text and the
		// dimming view.
		final View v = inflater.inflate(R.layout.frag_post_list, container, false);
		mErrorText = (TextView)v.findViewById(R.id.postList_noResults);
		mDimmingView = v.findViewById(R.id.dimmingView);
		return v;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// mConfig has to be set before setData, which reads it.
		mConfig = getArguments().getParcelable(BundleKeys.CONFIG);
		
		// A fresh start uses the cached section, which may be null and then triggers a fetch in
		// setData. A recreation restores the data and scroll position.
		if (savedInstanceState == null) {
			setData(Cacher.getCachedSection(mConfig.configURL));
		} else {
			mLastScrollPosition = savedInstanceState.getInt(BundleKeys.POSITION);
			setData((SectionData)savedInstanceState.getParcelable(BundleKeys.DATA));
		}
		
		getListView().setOnScrollListener(this);
		// With no data yet, the adapter is attached later by setData when the first result
		// arrives.
		if (mData != null) {
			getListView().setAdapter(getListAdapter());
			update();
		}
		
		// Starts dimmed. A fade-out already started by enableListView still hides the view when
		// its animation ends.
		mDimmingView.setVisibility(View.VISIBLE);
	}
	
	@Override
	public void onSaveInstanceState(Bundle out) {
		super.onSaveInstanceState(out);
		out.putParcelable(BundleKeys.DATA, mData);
		out.putInt(BundleKeys.POSITION, mLastScrollPosition);
	}
	
	/**
	 * Null before the view exists or after it is gone, so every caller checks for null.
	 */
	private ListView getListView() {
		return getView() != null ? (ListView)getView().findViewById(android.R.id.list) : null;
	}
	
    /**
     * Asks for the page starting at the current item count; for example, with 20 items loaded it
     * calls fetchData(20). It does nothing while a request is out or when the last result reported
     * no more.
     */
    private void fetchNextSet() {
    	if (!mIsFetchingNextSet && mData != null && mData.hasMoreResults) {
    		mIsFetchingNextSet = true ;	
			fetchData(mData.getListCount());
    	}
    }
    
    private void update() {
    	update(false);
    }
    
    /**
     * With force true, the first page is fetched whatever the data's age, and mData is not read,
     * so it may be null; without force, mData must be non-null.
     */
    public void update(boolean force) {
    	if (force || mData.shouldUpdate()) {
    		fetchData(0);
		}
	}
	
    public void setOnPostListDataFectchListener(OnPostListDataFectchListener l) {
    	mListListener = l;
    }
    
    public void setOnUserInteractionListener(OnUserInteractionListener l) {
    	mUserInteractionListener = l;
    }
    
    /**
     * Takes a string resource id, where 0 hides the message.
     */
    private void showErrorMessage(int message) {
    	if (message == 0) {
    		mErrorText.setVisibility(View.GONE);
    	} else {
	    	mErrorText.setText(message);
	    	mErrorText.setVisibility(View.VISIBLE);
    	}
    }
    
    private void showErrorMessage(String message) {
		if (message == null) {
			mErrorText.setVisibility(View.GONE);
		} else {
			mErrorText.setText(message);
			mErrorText.setVisibility(View.VISIBLE);
		}
    }
    
	public void setData(SectionData posts) {
		//If we do not have any data whatsoever, or if the data is old,
		//then fetch new set. Except when this is a Universal Search section,
		//in which case we take the result as it is regardless of how old
		//it is.
		mData = posts;
		if ((posts == null || posts.shouldUpdate()) && !mConfig.getIsSearch()) {
			fetchData(0);
		}
	
		// A null section leaves the list as it is and waits for the fetch started above.
		if (posts != null) {
			if (posts.getItems().size() == 0) {
				showErrorMessage(mConfig.getIsSearch() ? 
						R.string.no_search_results_found : R.string.no_results_found);
			} else {
				showErrorMessage(null);
			}
			
			// Updates an existing adapter, or creates one if the view exists; if neither holds,
			// onViewCreated attaches it later.
			if (mPostAdapter != null) {
				mPostAdapter.updateList(posts.getItems());
			} else if (getListView() != null) {
				getListView().setAdapter(getListAdapter());
			}
			
			// Checked again because the branch above may just have created the adapter.
			if (mPostAdapter != null) mPostAdapter.setHasMoreResults(mData.hasMoreResults);
			
			// Fires even when the data came from the cache or saved state rather than a request.
			if (mListListener != null) mListListener.onPostFetchEnd();
			
			enableListView();
		}
	}
	
	private void fetchData(int index) {
		// A false return means no request was sent. The no-network dialog is shown, the list is
		// left enabled and a page can be requested again.
		if (!DataController.getInstance().fetchSectionData(
    			mConfig.configURL, index, this)) {
    		mIsFetchingNextSet = false;
    		showErrorDialog(Utility.getNoNetconnMessage(getActivity()));
    	} else {
    		// A request was sent: the list is dimmed and clicks are detached until a result
    		// arrives.
    		if (mListListener != null) {
    			mListListener.onPostFetchStart();
    		}
    		
    		disableListView();
    	}
	}
	
	/**
	 * Created lazily once, over mData's list, so mData must be non-null here. The database row
	 * layout is used only for MULTI_NAV_4 sections at navigation stage 2.
	 */
	private PostAdapter getListAdapter() {
		if (mPostAdapter == null) {
			final boolean useDatabaseCell = 
					(mConfig.getSectionType() == ConfigItem.SectionType.MULTI_NAV_4 &&
					mConfig.getCurrentNavStage() == 2);
			mPostAdapter = new PostAdapter(getActivity(), mData.getItems(), useDatabaseCell);
		}
		return mPostAdapter;
    }
	
	@Override
	public void onSectionParseFinished(SectionData data, boolean isPagination) {
		if (data != null) {
			if (isPagination) {
				mIsFetchingNextSet = false;
				mData.hasMoreResults = data.hasMoreResults;
				
				// Items are matched by configURL against the loaded list. For example, with A and
				// B loaded and a page of B and C, only C is added.
				final List<ListData> newItems = new ArrayList<ListData>();
				//ensure there are no duplicate items making it into our list
				for (ListData newItem : data.getItems()) {
					boolean foundDup = false;
					for (ListData item : mData.getItems()) {
						if (item.configURL.equals(newItem.configURL)) {
							foundDup = true;
							break;
						}
					}
					
					if (!foundDup) {
						newItems.add(newItem);
					}
				}
				
				// The new more-results flag is set before the merged list is shown, and each call
				// redraws the list.
				mPostAdapter.setHasMoreResults(data.hasMoreResults);
				mData.addListItems(newItems);
				mPostAdapter.updateList(mData.getItems());
				if (mListListener != null) mListListener.onPostFetchEnd();
				enableListView();
				return;
			} else {
				// A first-page result replaces everything. setData fires onPostFetchEnd.
				setData(data);
				return;
			}
		}
		
		// A null result: listeners are notified, the loading state ends, the list is enabled
		// again and the next page can be requested again.
		mIsFetchingNextSet = false;
		enableListView();
		if (mListListener != null) {
			mListListener.onPostFetchEnd();
		}
	}

	/**
	 * Reattaches item clicks and fades the dimming view out. The view is hidden only when the
	 * animation ends. Does nothing if there is no view.
	 */
	private void enableListView() {
		if (getListView() != null) {
			getListView().setOnItemClickListener(this);
			final Animation anim = AnimationUtils.loadAnimation(getActivity(), R.anim.fadeout);
			anim.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationEnd(Animation animation) {
					mDimmingView.setVisibility(View.GONE);
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationStart(Animation animation) {
				}
				
			});
			mDimmingView.startAnimation(anim);
		}
	}
	
	/**
	 * Detaches item clicks and fades the dimming view in, so rows cannot be opened while a request
	 * is out.
	 */
	private void disableListView() {
		if (getListView() != null) {
			getListView().setOnItemClickListener(null);
			final Animation anim = AnimationUtils.loadAnimation(getActivity(), R.anim.fadein);
			anim.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationEnd(Animation animation) {
					mDimmingView.setVisibility(View.VISIBLE);
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationStart(Animation animation) {
				}
				
			});
			mDimmingView.startAnimation(anim);
		}
	}
	
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		
	}
	
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Fires when the last visible row reaches the end, indicator row included. For example,
		// first 12, visible 8, total 20 gives 20 >= 20; fetchNextSet then checks whether more
		// results exist.
		if (firstVisibleItem + visibleItemCount >= totalItemCount && !mIsFetchingNextSet) {
			fetchNextSet();
		}
		
		//listen for user-interaction scrolls. if the first-visible-item
		//is different from last time, that means the user scrolled.
		if (mUserInteractionListener != null && mLastScrollPosition != firstVisibleItem) {
			mLastScrollPosition = firstVisibleItem;
			mUserInteractionListener.onUserInteraction(this);
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> list, View view, int position,
			long id) {
		final int stage = mConfig.getCurrentNavStage();
		//If we're at the end of a navigation stack,
		//then go to the normal post view. Otherwise
		//start another one.
		if (stage == 0) {
			// Passes the whole item list with the clicked position.
			PostDetailActivity.startActivity(getActivity(), mData.getItems(), mConfig, position);
		} else {
			// The child config keeps this section and its type, takes the item's title and URL,
			// and is one stage lower. A stage-2 list opens stage-1 lists, whose clicks open
			// stage-0 lists, whose clicks open details.
			final ListData data = mData.getListItem(position);
			ConfigItem config = new ConfigItem();
			config.section = mConfig.section;
			config.title = data.title;
			config.configURL = data.configURL;
			config.setSectionType(mConfig.getSectionType());
			config.setCurrentNavStage(stage - 1);
			
			BaseSectionActivity.startActivity(getActivity(), config);
			if (mUserInteractionListener != null) {
				mUserInteractionListener.onUserInteraction(this);
			}
		}
	}
	
	/**
	 * Start is sent when a request goes out. End is sent when a result or null result is handled,
	 * or when setData receives non-null data.
	 */
	public static interface OnPostListDataFectchListener extends EventListener {
		void onPostFetchStart();
		void onPostFetchEnd();
	}
	
	public static interface OnUserInteractionListener extends EventListener {
		void onUserInteraction(PostsListFragment frag);
	}
}

/*
 * Shows one paginated news feed in a pull-to-refresh list. Each load runs an AsyncListLoader that
 * parses a page in the background, appends it to mAllNewsList and increments page. The first
 * completed load builds the adapter over that same list, and later loads only notify it. Reaching
 * the last row requests the next page, and loading and error states go to the NewsListener;
 * setListener and setUrl must be called before the view is created.
 */
package by.alrarix.activity;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import by.alrarix.R;
import by.alrarix.entity.News;
import by.alrarix.util.lazylist.ImageLoader;
import by.alrarix.util.parser.Parser;
import by.alrarix.util.pulltorefresh.PullToRefreshBase;
import by.alrarix.util.pulltorefresh.PullToRefreshListView;

import java.util.List;

public class AllNewsListFragment extends ListFragment
{
  private String               url;
  private PullToRefreshListView mNewsListView;
  private AllNewsAdapter        mAdapter;
  private List<News>            mAllNewsList;
  private NewsListener          listener;
  /**
   * Count of completed loads since the list was last (re)loaded; refresh sets it back to 0. The
   * first request has no page parameter and leaves page at 1, so reaching the bottom asks for
   * "&page=1", then "&page=2", and so on.
   */
  private int                   page  = 0;
  private AsyncListLoader       mAsyncListLoader;

  public void onListItemClick(final ListView view, final View row, final int position, final long id)
  {
    // Passes the tapped row's news id to the hosting activity, which opens the article.
    listener.onNewsSelected(mAllNewsList.get(position).getId());
  }

  @Override
  public void onStart()
  {
    super.onStart();
    // A load still running may touch the list view again; loads that finished while the fragment
    // was stopped left it alone, so it gets the adapter, or hears of the rows added, now.
    if (mAsyncListLoader != null)
    {
      mAsyncListLoader.shouldStop = false;
    }
    if (mAllNewsList != null)
    {
      if (mAdapter == null)
      {
        mAdapter = new AllNewsAdapter(getActivity(), R.id.allNewsTitle, mAllNewsList);
      }
      ListView list = mNewsListView.getRefreshableView();
      if (list.getAdapter() == null)
      {
        list.setAdapter(mAdapter);
      }
      else
      {
        mAdapter.notifyDataSetChanged();
      }
    }
  }

  @Override
  public void onStop()
  {
    super.onStop();
    // Only the most recently started loader is flagged, so its result will not touch the list while
    // the fragment is stopped; onStart clears the flag.
    mAsyncListLoader.setShouldStop();
  }

  // Create the view
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    mNewsListView = (PullToRefreshListView) inflater.inflate(R.layout.listview, container, false);
    mNewsListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener()
    {

      @Override
      public void onLastItemVisible()
      {
        // The next page is asked for only once the load before it has finished.
        if (mAsyncListLoader.getStatus() != AsyncTask.Status.FINISHED)
        {
          return;
        }
        mAsyncListLoader = new AsyncListLoader();
        // A new loader fetches the next page each time the last row becomes visible; url already
        // carries a query string, so the page number is appended with an ampersand.
        mAsyncListLoader.execute(url + "&page=" + page);

      }
    });
    // The first load runs once per fragment; a view made anew gets the list in onStart.
    if (mAsyncListLoader == null)
    {
      initAllNewsList();
    }

    return mNewsListView;
  }

  /**
   * Called from AllNewsActivity when user performs "Refresh" operation
   */
  public void refresh()
  {
    if (mAllNewsList != null && mAdapter != null)
    {
      // The list is cleared in place rather than replaced because the adapter holds this same
      // object, and the reload then appends into it.
      mAllNewsList.clear();
      mAdapter.notifyDataSetChanged();
      page = 0;
      initAllNewsList();
    }
  }

  public void setListener(NewsListener listener)
  {
    this.listener = listener;
  }

  public void setUrl(String url)
  {
    this.url = url;
  }

  // Initialize the news list

  private void initAllNewsList()
  {
    mAsyncListLoader = new AsyncListLoader();

    mAsyncListLoader.execute(url);

  }

  class AllNewsAdapter extends ArrayAdapter<News>
  {
    private List<News> mNewsList;
    private ImageLoader imageLoader;

    public AllNewsAdapter(Context context, int textViewResourceId, List<News> objects)
    {
      super(context, textViewResourceId, objects);

      mNewsList = objects;
      imageLoader = new ImageLoader(context);
    }

    public View getView(int position, View convertView, ViewGroup parent)
    {
      ViewHolder holder;

      // Rows are recycled: a row is inflated and its child views cached in a ViewHolder tag only
      // when convertView is null.
      if (convertView == null)
      {
        convertView = getLayoutInflater(getArguments()).inflate(R.layout.allnews_row, parent, false);
        holder = new ViewHolder();
        holder.mImageView = (ImageView) convertView.findViewById(R.id.allNewsImage);
        holder.mTitleView = (TextView) convertView.findViewById(R.id.allNewsTitle);
        holder.mTextView = (TextView) convertView.findViewById(R.id.allNewsText);
        holder.mDateView = (TextView) convertView.findViewById(R.id.allNewsDate);
        convertView.setTag(holder);
      }
      else
      {
        holder = (ViewHolder) convertView.getTag();
      }

      holder.mTextView.setText(mNewsList.get(position).getText());
      holder.mTitleView.setText(mNewsList.get(position).getTitle());

      // Set the image by our LazyList implementation

      if (mNewsList.get(position).getImagePath() != null)
      {
        imageLoader.DisplayImage(mNewsList.get(position).getImagePath(), holder.mImageView);
      }
      else
      {
        // Items without an image path get the shared stub drawable, so a recycled row never keeps
        // an earlier item's picture.
        holder.mImageView.setImageDrawable(MainActivity.mStubDrawable);
      }

      holder.mDateView.setText(mNewsList.get(position).getDate());

      return convertView;
    }

  }

  static class ViewHolder
  {
    ImageView mImageView;
    TextView  mTitleView;
    TextView  mTextView;
    TextView  mDateView;
  }

  public class AsyncListLoader extends AsyncTask<String, Void, Void>
  {
    private boolean shouldStop = false;
    private List<News> parsedList;

    public void setShouldStop()
    {
      shouldStop = true;
    }

    @Override
    protected Void doInBackground(String... strings)
    {
      final String url = strings[0];
      // Runs off the UI thread; AllNewsActivity posts the listener calls made here to its handler
      // before touching views.
      parsedList = Parser.parseAllNews(url);

      if (listener != null)
      {
        // A null or empty page is reported as an error; otherwise the loading message is hidden.
        if (parsedList == null || parsedList.size() == 0)
        {
          listener.showErrorToast();
        }
        else
        {
          listener.dismissLoadingToast();
        }
      }

      // Incremented even when parsing fails, so the next request asks for the following page
      // number.
      page++;

      return null;
    }

    @Override
    protected void onPreExecute()
    {
      if (listener != null)
      {
        listener.showLoadingToast();
      }
    }

    @Override
    protected void onPostExecute(Void result)
    {
      // The first result becomes the list itself, and later non-null results are appended to it so
      // the adapter bound to that list sees them; on the UI thread, where the list view reads it.
      if (mAllNewsList == null)
      {
        mAllNewsList = parsedList;
      }
      else if (parsedList != null)
      {
        mAllNewsList.addAll(parsedList);
      }
      if (!shouldStop)
      {// If we shouldn't stop, we should update UI
        // page is 1 only after the first load, so only that load creates and binds the adapter;
        // later pages refresh the existing one.
        if (page == 1)
        {// if this is the first page, just set the adapter
          mAdapter = new AllNewsAdapter(getActivity(), R.id.allNewsTitle, mAllNewsList);

          if (mAdapter != null)
          {
            mNewsListView.getRefreshableView().setAdapter(mAdapter);
          }
        }
        else
        {
          if (listener != null)
          { // update adapter on the UI thread
            ((Activity) listener).runOnUiThread(new Runnable()
            {
              @Override
              public void run()
              {
                mAdapter.notifyDataSetChanged();
              }
            });
          }
        }
      }
    }
  }
}

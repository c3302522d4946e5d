/*
 * Hosts five news category lists in a swipeable pager, with a scrolling row of tab headers above
 * it. initViewPager builds one AllNewsListFragment per category and gives each its feed URL plus
 * the language suffix, with this activity as its NewsListener. The fragments report loading state
 * back through that interface, and posted runnables update a shared status label on the UI thread.
 * Swiping or tapping a header moves the pager, and onPageSelected restyles and centres the headers
 * while tracking the current page in prevTab. CODE_EXIT results from child screens are passed up,
 * so the whole chain of activities finishes together.
 */
package by.alrarix.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Display;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import by.alrarix.R;
import by.alrarix.util.language.LanguageSwither;

import com.google.analytics.tracking.android.EasyTracker;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * "All news" page
 */
public class AllNewsActivity extends FragmentActivity implements ViewPager.OnPageChangeListener, NewsListener
{
  private final int                FIRST            = 0;
  /**
   * Positions of items in main_menu, used with Menu.getItem; they must match the order in which
   * the items are declared in that menu resource, or titles land on the wrong items.
   */
  private final int                mMenuRefresh     = 0;
  private final int                mMenuAboutPras   = 1;
  private final int                mMenuAboutUs     = 2;
  private final int                mMenuContacts    = 3;
  private final int                mMenuLanguage    = 4;
  private final int                mMenuExit        = 5;
  /**
   * Created with the activity on the main thread, so runnables posted to it from a loader's
   * background thread run on the UI thread, where views may be touched.
   */
  private final Handler            mHandler         = new Handler();
  /**
   * Category feed URLs; each gets the current language's mUrlSuffix appended, and the fragments
   * add their page parameter after that.
   */
  public static final String       URL_ALL_REPORTS  = "http://news.example/dop/xmlapi/?pageType=newsList&tid=2";
  public static final String       URL_ALL_VIEWS    = "http://news.example/dop/xmlapi/?pageType=newsList&tid=3";
  public static final String       URL_ALL_NEWS     = "http://news.example/dop/xmlapi/?pageType=newsList&tid=18";
  public static final String       URL_ALL_SHOWBIZ  = "http://news.example/dop/xmlapi/?pageType=newsList&tid=469";
  public static final String       URL_ALL_RECORDS  = "http://news.example/dop/xmlapi/?pageType=newsList&tid=468";
  private static final int         TEXT_SIZE_CHANGE = 3;
  private TextView                 mHeaderNews;
  private TextView                 mHeaderReports;
  private TextView                 mHeaderRecords;
  private TextView                 mHeaderOpinions;
  private TextView                 mHeaderShowbiz;
  private TextView                 mLoadingMessage;
  private ImageView                mGoBack;
  private HorizontalScrollView      mScrollView;
  private ViewPager                mViewPager;
  private List<Fragment>           fragments;
  private PagerAdapter             mPagerAdapter;
  /**
   * Maps pager position to its header label; keys 0 to 4 must follow the order in which
   * initViewPager adds fragments and the indices the header click listener passes to the pager.
   */
  Map<Integer, TextView>           mHeadersMap;
  private Animation                slideInLeft;
  private Animation                slideInRight;
  private LinearLayout             mEtherLayout;
  /**
   * Index of the highlighted header, starting on the first page; Refresh also uses it to pick the
   * visible fragment.
   */
  private int                      prevTab          = 0;
  private Menu                     mMenu;
  private ProgressDialog           dialog;
  public static final int          CODE_NEWS        = 555;
  /**
   * Result meaning the user chose to leave; any activity here that receives it from a child
   * finishes with the same code, passing it further down the stack.
   */
  public static final int          CODE_EXIT        = 556;

  /**
   * Runnable for showing "Loading" toast
   */
  private final Runnable           mShowLoadingRunnable  = new Runnable()
  {

    @Override
    public void run()
    {
      mLoadingMessage.setText(LanguageSwither.language.mUpdateTheList);
      mLoadingMessage.setVisibility(View.VISIBLE);
    }
  };
  /**
   * Runnable for dismissing "Loading" toast
   */
  private final Runnable           mDismissLoadingRunnable  = new Runnable()
  {

    @Override
    public void run()
    {
      mLoadingMessage.setVisibility(View.GONE);
    }
  };

  /**
   * Runnable for showing error toast
   */
  private final Runnable           mShowErrorRunnable      = new Runnable()
  {

    @Override
    public void run()
    {
      mLoadingMessage.setText(LanguageSwither.language.mNoConnection);
      mLoadingMessage.setVisibility(View.VISIBLE);
    }
  };

  public AllNewsActivity()
  {
    super();
  }

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.allnews);

    mEtherLayout = (LinearLayout) findViewById(R.id.etherANLayout);
    mScrollView = (HorizontalScrollView) findViewById(R.id.horizontalScroll);

    slideInLeft = AnimationUtils.loadAnimation(this, android.R.anim.slide_in_left);
    slideInRight = AnimationUtils.loadAnimation(this, android.R.anim.slide_out_right);

    mHeaderNews = (TextView) findViewById(R.id.viewFlipperButtonNews);
    mHeaderReports = (TextView) findViewById(R.id.viewFlipperButtonReports);
    mHeaderOpinions = (TextView) findViewById(R.id.viewFlipperButtonOpinions);
    mHeaderRecords = (TextView) findViewById(R.id.viewFlipperButtonRecords);
    mHeaderShowbiz = (TextView) findViewById(R.id.viewFlipperButtonShowbiz);
    mLoadingMessage = (TextView) findViewById(R.id.allnewsLoginMessage);
    mGoBack = (ImageView) findViewById(R.id.goBackBtn);

    mHeadersMap = new HashMap<Integer, TextView>();

    mHeadersMap.put(0, mHeaderNews);
    mHeadersMap.put(1, mHeaderReports);
    mHeadersMap.put(2, mHeaderOpinions);
    mHeadersMap.put(3, mHeaderRecords);
    mHeadersMap.put(4, mHeaderShowbiz);

    initViewPager();
    initLabels();
    initAllButtons();
  }

  private void initAllButtons()
  {
    mGoBack.setOnClickListener(new View.OnClickListener()
    {

      @Override
      public void onClick(View view)
      {
        finish();
      }
    });

  }

  @Override
  public void onStart()
  {
    super.onStart();
    EasyTracker.getInstance().activityStart(this);
  }

  @Override
  public void onStop()
  {
    super.onStop();

    if (dialog != null)
    {
      dialog.dismiss();
      dialog = null;
    }
    EasyTracker.getInstance().activityStop(this);
  }

  // Creation of the menu

  @Override
  public boolean onCreateOptionsMenu(Menu menu)
  {
    MenuInflater inflater = getMenuInflater();

    inflater.inflate(R.menu.main_menu, menu);

    // Kept so initMenuLabels can retitle the inflated items with the current language strings.
    mMenu = menu;

    initMenuLabels();

    return true;
  }

  private void initMenuLabels()
  {
    mMenu.getItem(mMenuAboutUs).setTitle(LanguageSwither.language.mAboutUs);
    mMenu.getItem(mMenuAboutPras).setTitle(LanguageSwither.language.mAboutPras);
    mMenu.getItem(mMenuRefresh).setTitle(LanguageSwither.language.mRefresh);
    mMenu.getItem(mMenuExit).setTitle(LanguageSwither.language.mExit);
    mMenu.getItem(mMenuLanguage).setTitle(LanguageSwither.language.mLanguage);
    mMenu.getItem(mMenuContacts).setTitle(LanguageSwither.language.mContacts);
  }

  // Menu listeners

  @Override
  public boolean onOptionsItemSelected(MenuItem item)
  {
    switch (item.getItemId())
    {
      // Refreshes only the fragment on the visible page; prevTab holds its index because
      // onPageSelected updates it on every page change.
      case R.id.mMenuRefresh:
        ((AllNewsListFragment) fragments.get(prevTab)).refresh();
        break;
      case R.id.mMenuAboutPras:
      {
        Intent intent = new Intent(this, AboutActivity.class);
        intent.putExtra(AboutActivity.ABOUT_EXTRA, AboutActivity.ABOUT_PRAS);

        // Started for a result so that a CODE_EXIT from the about page's home button reaches
        // onActivityResult and closes this screen.
        this.startActivityForResult(intent, AllNewsActivity.CODE_NEWS);

        break;
      }
      case R.id.mMenuAboutUs:
      {
        Intent intent = new Intent(this, AboutActivity.class);
        intent.putExtra(AboutActivity.ABOUT_EXTRA, AboutActivity.ABOUT_US);

        this.startActivityForResult(intent, AllNewsActivity.CODE_NEWS);

        break;
      }
      case R.id.mMenuContacts:
      {
        Intent intent = new Intent(this, ContactsActivity.class);

        // Contacts and language screens are started without a result, so returning from them never
        // triggers the exit chain.
        this.startActivity(intent);

        break;
      }
      case R.id.mMenuLang:
      {
        Intent intent = new Intent(this, LanguageActivity.class);

        this.startActivity(intent);
        break;
      }
      case R.id.mMenuExit:
      {
        // Exit closes this screen and, through CODE_EXIT, asks the screen that started it for a
        // result to close as well.
        setResult(AllNewsActivity.CODE_EXIT);
        finish();

        break;
      }
    }
    return super.onOptionsItemSelected(item);
  }

  private void addFragment(String url)
  {
    // Each fragment is given its listener and URL before the pager shows it; the URL is read when
    // the fragment's view is created and its first load starts.
    AllNewsListFragment mAllNewsListFragment = (AllNewsListFragment) Fragment.instantiate(this,
        AllNewsListFragment.class.getName());

    mAllNewsListFragment.setListener(this);
    mAllNewsListFragment.setUrl(url);

    fragments.add(mAllNewsListFragment);
  }

  // NewsListener implementation

  @Override
  public void showLoadingToast()
  {
    // AsyncListLoader calls these from the UI thread and from its background thread, so every view
    // change is posted to mHandler rather than made directly.
    mHandler.post(mShowLoadingRunnable);
  }

  @Override
  public void dismissLoadingToast()
  {
    mHandler.post(mDismissLoadingRunnable);
  }

  @Override
  public void showErrorToast()
  {
    mHandler.post(mShowErrorRunnable);
  }

  private void initViewPager()
  {
    fragments = new Vector<Fragment>();

    View.OnClickListener headerClickListener = new View.OnClickListener()
    {

      @Override
      public void onClick(View view)
      {
        switch (view.getId())
        {
          case R.id.viewFlipperButtonNews:
          {
            // Header taps only move the pager; the highlighting then happens in onPageSelected,
            // just as for a swipe.
            mViewPager.setCurrentItem(0);

            break;
          }
          case R.id.viewFlipperButtonReports:
          {

            mViewPager.setCurrentItem(1);

            break;
          }
          case R.id.viewFlipperButtonOpinions:
          {

            mViewPager.setCurrentItem(2);

            break;
          }
          case R.id.viewFlipperButtonRecords:
          {

            mViewPager.setCurrentItem(3);

            break;
          }
          case R.id.viewFlipperButtonShowbiz:
          {

            mViewPager.setCurrentItem(4);

            break;
          }
          default:
            break;
        }
      }
    };

    mHeaderNews.setOnClickListener(headerClickListener);
    mHeaderRecords.setOnClickListener(headerClickListener);
    mHeaderReports.setOnClickListener(headerClickListener);
    mHeaderShowbiz.setOnClickListener(headerClickListener);
    mHeaderOpinions.setOnClickListener(headerClickListener);

    // Fragments are added in header order, so pager position 0 is news and 4 is showbiz, matching
    // mHeadersMap and the click listener above.
    addFragment(URL_ALL_NEWS + LanguageSwither.language.mUrlSuffix);
    addFragment(URL_ALL_REPORTS + LanguageSwither.language.mUrlSuffix);
    addFragment(URL_ALL_VIEWS + LanguageSwither.language.mUrlSuffix);
    addFragment(URL_ALL_RECORDS + LanguageSwither.language.mUrlSuffix);
    addFragment(URL_ALL_SHOWBIZ + LanguageSwither.language.mUrlSuffix);

    mViewPager = (ViewPager) findViewById(R.id.viewpager);
    // The adapter gets the same fragments list, so the index Refresh reads from prevTab refers to
    // the page being shown.
    mPagerAdapter = new PageAdapter(getSupportFragmentManager(), fragments);

    mViewPager.setAdapter(mPagerAdapter);
    mViewPager.setOnPageChangeListener(this);
  }

  private void initLabels()
  {
    mHeaderNews.setText(LanguageSwither.language.mNews);
    mHeaderRecords.setText(LanguageSwither.language.mMusic);
    mHeaderReports.setText(LanguageSwither.language.mReports);
    mHeaderOpinions.setText(LanguageSwither.language.mOpinions);
    mHeaderShowbiz.setText(LanguageSwither.language.mShowBiz);
    // Highlights the header at prevTab, the first page at creation, so one header is marked before
    // any page change calls onPageSelected.
    mHeadersMap.get(prevTab).setTypeface(null, Typeface.BOLD);
    mHeadersMap.get(prevTab).setTextColor(Color.parseColor("#f69320"));
  }

  // OnPageChangeListener

  @Override
  public void onPageScrolled(int i, float v, final int i1)
  {}

  @Override
  public void onPageSelected(int position)
  {
    TextView header = mHeadersMap.get(position);

    // The new header becomes bold and coloured and the previous one is reset to normal white, so
    // exactly one header stays highlighted.
    header.setTypeface(null, Typeface.BOLD);
    header.setTextColor(Color.parseColor("#f69320"));

    if (prevTab != -1)
    {
      mHeadersMap.get(prevTab).setTypeface(null, Typeface.NORMAL);
      mHeadersMap.get(prevTab).setTextColor(Color.WHITE);
    }

    Display display = getWindowManager().getDefaultDisplay();

    int displayWidth = display.getWidth();
    // Centres the selected header on screen: with a 480-pixel display, a header at left 400 and
    // 100 wide gives 400 - 240 + 50 = 210. HorizontalScrollView clamps out-of-range values, so a
    // negative result for the first headers just scrolls to the start.
    int scrollTo = header.getLeft() - displayWidth / 2 + header.getWidth() / 2;

    mScrollView.scrollTo(scrollTo, 0);
    // Recorded after the restyling so the next selection can reset this header.
    prevTab = position;
  }

  @Override
  public void onPageScrollStateChanged(int i)
  {}

  @Override
  public void onNewsSelected(final int newsId)
  {
    Intent intent = new Intent(this, OneNewsActivity.class);

    intent.putExtra("id", newsId);

    // Started for a result so that a CODE_EXIT from the article screen closes this one too.
    this.startActivityForResult(intent, AllNewsActivity.CODE_NEWS);
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent intent)
  {
    // Any other result, including a plain back press, leaves this screen open.
    if (resultCode == CODE_EXIT)
    {
      setResult(AllNewsActivity.CODE_EXIT);
      finish();
    }
  }
}

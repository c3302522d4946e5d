/*
 * Shows one of two about pages, chosen by the ABOUT_EXTRA int in the launching intent: ABOUT_PRAS
 * picks the partner texts, header image and site, and any other value picks the station's own.
 * onCreate binds the views and reads that flag once into aboutPras. Only then does it fill labels,
 * content and buttons, since all three branch on the flag. The home button finishes with
 * AllNewsActivity.CODE_EXIT, so a caller waiting on a result can close as well.
 */
package by.alrarix.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import by.alrarix.R;
import by.alrarix.util.language.LanguageSwither;

/**
 * About page
 */
public class AboutActivity extends Activity
{
  /**
   * Intent extra key; callers put ABOUT_PRAS or ABOUT_US under it as an int.
   */
  public static final String ABOUT_EXTRA    = "by.alrarix.activity.AboutActivity.about";
  public static final int    ABOUT_PRAS     = 1;
  public static final int    ABOUT_US       = 2;
  private boolean            aboutPras;
  private FrameLayout        mGoHomeButton;
  private FrameLayout        mGotoSiteButton;
  private ImageView          mAboutImage;
  private TextView           mHeaderTextView;
  private TextView           mGoHomeTextView;
  private TextView           mGoSiteTextView;
  private TextView           mAboutContent;

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.about);

    mGoHomeButton = (FrameLayout) findViewById(R.id.aboutGoHome);
    mGotoSiteButton = (FrameLayout) findViewById(R.id.aboutGotoSite);
    mAboutImage = (ImageView) findViewById(R.id.aboutHeaderImage);
    mHeaderTextView = (TextView) findViewById(R.id.aboutHeaderLabel);
    mGoHomeTextView = (TextView) findViewById(R.id.aboutGoHomeLabel);
    mGoSiteTextView = (TextView) findViewById(R.id.aboutGotoSiteLabel);
    mAboutContent = (TextView) findViewById(R.id.aboutContent);

    // The int extra comes back boxed as an Integer, so equals(ABOUT_PRAS) is true only for the
    // value 1; ABOUT_US (2) or any other number selects the station page.
    aboutPras = getIntent().getExtras().get(ABOUT_EXTRA).equals(ABOUT_PRAS);

    // initLabels and initContent both branch on aboutPras, so they must run after it is set.
    initLabels();
    initContent();
    initButtons();
  }

  private void initButtons()
  {
    View.OnClickListener mOnClickListener = new View.OnClickListener()
    {

      @Override
      public void onClick(View view)
      {
        switch (view.getId())
        {
          case R.id.aboutGoHome:
          {
            Intent intent = new Intent(AboutActivity.this, MainActivity.class);

            startActivity(intent);
            // CODE_EXIT tells the activity that started this one for a result, such as
            // AllNewsActivity, to finish too, so the stack collapses down to the freshly started
            // MainActivity.
            setResult(AllNewsActivity.CODE_EXIT);
            finish();

            break;
          }
          case R.id.aboutGotoSite:
          {
            // The same aboutPras flag that chose the texts decides which site opens in the
            // browser.
            String site = aboutPras ? "http://partner.example/" : "http://station.example/";
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(site));

            startActivity(intent);
            break;
          }
          default:
          {
            break;
          }
        }
      }
    };

    findViewById(R.id.aboutGoHome).setOnClickListener(mOnClickListener);
    findViewById(R.id.aboutGotoSite).setOnClickListener(mOnClickListener);
  }

  private void initContent()
  {
    if (aboutPras)
    {
      mAboutContent.setText(LanguageSwither.language.mAboutPrasText);
    }
    else
    {
      mAboutContent.setText(LanguageSwither.language.mAboutAlrarixText);
    }

  }

  private void initLabels()
  {
    mGoSiteTextView.setText(LanguageSwither.language.mToSite);

    if (aboutPras)
    {
      mHeaderTextView.setText(LanguageSwither.language.mAboutPras);
      mAboutImage.setImageDrawable(MainActivity.mHeaderPrasDrawable);
    }
    else
    {
      mHeaderTextView.setText(LanguageSwither.language.mAboutUs);
      mAboutImage.setImageDrawable(MainActivity.mHeaderAlrarixDrawable);
    }

    mGoHomeTextView.setText(LanguageSwither.language.mGoHome);
  }
}

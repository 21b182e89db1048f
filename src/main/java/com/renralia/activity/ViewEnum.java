/*
 * Maps each named screen of the app to the Activity class that displays it, so navigation code can
 * start a screen by its constant. Each constant overrides getViewClass, and getIntent wraps the
 * chosen class in an explicit Intent for the given context. Callers such as
 * VLViewWebActivity.createIntent first pick a constant and then call getIntent. Two constants
 * choose their class at call time from define.LANGUAGE, and the rest always return the same class.
 */
package com.renralia.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.renralia.activity.implement.ViewAlbumExtra;
import com.renralia.activity.implement.ViewAlbumSeason;
import com.renralia.activity.implement.ViewDL;
import com.renralia.activity.implement.ViewHOMEFirst;
import com.renralia.activity.implement.ViewHOMEPopUpWindow;
import com.renralia.activity.implement.ViewHelp;
import com.renralia.activity.implement.ViewMailResist;
import com.renralia.activity.implement.ViewMailResistEn;
import com.renralia.activity.implement.ViewMailResistPreread;
import com.renralia.activity.implement.ViewMailResistPrereadEn;
import com.renralia.activity.implement.ViewMenuFaq;
import com.renralia.activity.implement.ViewMovie;
import com.renralia.activity.implement.ViewNameResist;
import com.renralia.activity.implement.ViewNameResistCompleate;
import com.renralia.activity.implement.ViewRoadMap;
import com.renralia.activity.implement.ViewRoadMapFirst;
import com.renralia.activity.implement.ViewSeasonSelectTab;
import com.renralia.activity.implement.ViewSetting;
import com.renralia.activity.implement.ViewStoryIntroductionExtra;
import com.renralia.activity.implement.ViewStoryIntroductionExtraAddScene;
import com.renralia.activity.implement.ViewStorySelectExtra;
import com.renralia.activity.implement.ViewStorySelectSeason;
import com.renralia.activity.implement.ViewTitle;
import com.renralia.activity.implement.ViewWebChapter;
import com.renralia.activity.implement.ViewWebContinue;
import com.renralia.activity.implement.ViewWebCorrelationDiagram;
import com.renralia.activity.implement.ViewWebExplainPlaying;
import com.renralia.activity.implement.ViewWebFullView;
import com.renralia.activity.implement.ViewWebGeneric;
import com.renralia.activity.implement.ViewWebInquire;
import com.renralia.activity.implement.ViewWebMaintenance;
import com.renralia.activity.implement.ViewWebOtherFaq;
import com.renralia.activity.implement.ViewWebPersonalInfo;
import com.renralia.activity.implement.ViewWebStillList;
import com.renralia.activity.implement.ViewWebStillListExtra;
import com.renralia.activity.implement.ViewWebTransfer;
import com.renralia.activity.implement.ViewWebTranslationReview;
import com.renralia.api.billing.BillingMain;
import com.renralia.g.define.Language;
import com.renralia.g.define.define;
import com.renralia.g.tokso.en.ViewStart;

/*
 * 画面実装クラスを列挙的に使用したEnum
 */
public enum ViewEnum
{
  /**
   * This is the only screen class taken from the com.renralia.g.tokso.en package.
   */
  START
  {
    @Override
    protected Class<? extends Activity> getViewClass()
    {
      return ViewStart.class;
    }
  },
  /**
   * Like the other constants after START, this one returns a class from the activity.implement
   * package, except where noted below.
   */
  MOVIE
  {
    @Override
    protected Class<? extends Activity> getViewClass()
    {
      return ViewMovie.class;
    }
  },
  TITLE
  {
    @Override
    protected Class<? extends Activity> getViewClass()
    {
      return ViewTitle.class;
    }
  },
  FIRST_DOWNLOAD
  {
    @Override
    protected Class<? extends Activity> getViewClass()
    {
      return ViewDL.class;
    }
  },
  NAME_RESIST
  {
    @Override
    protected Class<? extends Activity> getViewClass()
    {
      return ViewNameResist.class;
    }
  },
  NAME_RESIST_COMPLEATE
  {
    @Override
    protected Class<? extends Activity> getViewClass()
    {
      return ViewNameResistCompleate.class;
    }
  },
  /**
   * VLViewWebActivity.createIntent opens this constant for GO_TO_HOME and for every view id it
   * does not map. It resolves to ViewHOMEPopUpWindow, not to ViewHOMEFirst, which HOME_FIRST
   * returns.
   */
  HOME
  {
    @Override
    protected Class<? extends Activity> getViewClass()
    {
      return ViewHOMEPopUpWindow.class;
    }
  },
  HOME_FIRST
  {
    @Override
    protected Class<? extends Activity> getViewClass()
    {
      return ViewHOMEFirst.class;
    }
  },
  /**
   * The constant name and the class differ: GENRE opens ViewSeasonSelectTab.
   */
  GENRE
  {
    @Override
    protected Class<? extends Activity> getViewClass()
    {
      return ViewSeasonSelectTab.class;
    }
  },
  /**
   * VLViewUnityActivity is in this package itself, not in activity.implement.
   */
  UNITY
  {
    @Override
    protected Class<? extends Activity> getViewClass()
    {
      return VLViewUnityActivity.class;
    }
  },
  /**
   * This is the target of GO_TO_SETTING in VLViewWebActivity.createIntent.
   */
  SETTING
  {
    @Override
    protected Class<? extends Activity> getViewClass()
    {
      return ViewSetting.class;
    }
  },
  /**
   * This is the target of GO_TO_HELP in VLViewWebActivity.createIntent.
   */
  HELP
  {
    @Override
    protected Class<? extends Activity> getViewClass()
    {
      return ViewHelp.class;
    }
  },
  /**
   * GO_TO_COMMON_QUESTION opens this constant, which returns ViewMenuFaq. OTHER_FAQ is a separate
   * screen backed by a different class.
   */
  FAQ
  {
    @Override
    protected Class<? extends Activity> getViewClass()
    {
      return ViewMenuFaq.class;
    }
  },
  EXPLAIN_PLAYING
  {
    @Override
    protected Class<? extends Activity> getViewClass()
    {
      return ViewWebExplainPlaying.class;
    }
  },
  OTHER_FAQ
  {
    @Override
    protected Class<? extends Activity> getViewClass()
    {
      return ViewWebOtherFaq.class;
    }
  },
  INQUIRE
  {
    @Override
    protected Class<? extends Activity> getViewClass()
    {
      return ViewWebInquire.class;
    }
  },
  CONTINUE
  {
    @Override
    protected Class<? extends Activity> getViewClass()
    {
      return ViewWebContinue.class;
    }
  },
  TRANSFER
  {
    @Override
    protected Class<? extends Activity> getViewClass()
    {
      return ViewWebTransfer.class;
    }
  },
  /**
   * CHARACTER_SELECT opens ViewStorySelectSeason, and ALBUM_CHARA_SELECT opens ViewAlbumSeason.
   */
  CHARACTER_SELECT
  {
    @Override
    protected Class<? extends Activity> getViewClass()
    {
      return ViewStorySelectSeason.class;
    }
  },
  STORY_SELECT
  {
    @Override
    protected Class<? extends Activity> getViewClass()
    {
      return ViewStorySelectExtra.class;
    }
  },
  STORY_INTRO
  {
    @Override
    protected Class<? extends Activity> getViewClass()
    {
      return ViewStoryIntroductionExtra.class;
    }
  },
  MAIL_RESIST
  {
    @Override
    protected Class<? extends Activity> getViewClass()
    {
      // define.LANGUAGE is read on every call, so a language change affects the next Intent.
      // ENGLISH selects ViewMailResistEn, and any other value selects ViewMailResist.
      return define.LANGUAGE == Language.ENGLISH ? ViewMailResistEn.class : ViewMailResist.class;
    }
  },
  MAIL_RESIST_PREREAD
  {
    @Override
    protected Class<? extends Activity> getViewClass()
    {
      // This follows the same rule as MAIL_RESIST: ENGLISH selects the En class, and any other
      // language selects ViewMailResistPreread.
      return define.LANGUAGE == Language.ENGLISH ? ViewMailResistPrereadEn.class : ViewMailResistPreread.class;
    }
  },
  PERSONAL_INFO
  {
    @Override
    protected Class<? extends Activity> getViewClass()
    {
      return ViewWebPersonalInfo.class;
    }
  },
  MAINTENANCE
  {
    @Override
    protected Class<? extends Activity> getViewClass()
    {
      return ViewWebMaintenance.class;
    }
  },
  CHAPTER
  {
    @Override
    protected Class<? extends Activity> getViewClass()
    {
      return ViewWebChapter.class;
    }
  },  
  ALBUM_CHARA_SELECT
  {
    @Override
    protected Class<? extends Activity> getViewClass()
    {
      return ViewAlbumSeason.class;
    }
  },
  ALBUM_STORY_SELECT
  {
    @Override
    protected Class<? extends Activity> getViewClass()
    {
      return ViewAlbumExtra.class;
    }
  },
  ALBUM_LIST
  {
    @Override
    protected Class<? extends Activity> getViewClass()
    {
      return ViewWebStillList.class;
    }
  },
  ALBUM_LIST_EXTRA
  {
    @Override
    protected Class<? extends Activity> getViewClass()
    {
      return ViewWebStillListExtra.class;
    }
  },
  /**
   * This class comes from the api.billing package, not from activity.implement.
   */
  BILLING
  {
    @Override
    protected Class<? extends Activity> getViewClass()
    {
      return BillingMain.class;
    }
  },
  FULL_VIEW
  {
    @Override
    protected Class<? extends Activity> getViewClass()
    {
      return ViewWebFullView.class;
    }
  },
  /**
   * VLViewErrorActivity, like VLViewUnityActivity, is in this package.
   */
  ERROR
  {
    @Override
    protected Class<? extends Activity> getViewClass()
    {
      return VLViewErrorActivity.class;
    }
  },
  ROADMAP
  {
    @Override
    protected Class<? extends Activity> getViewClass()
    {
      return ViewRoadMap.class;
    }
  },
  ROADMAP_FIRST
  {
    @Override
    protected Class<? extends Activity> getViewClass()
    {
      return ViewRoadMapFirst.class;
    }
  },
  /**
   * EXTRA_STORY_INTRO and STORY_INTRO open different classes: ViewStoryIntroductionExtraAddScene
   * here and ViewStoryIntroductionExtra there.
   */
  EXTRA_STORY_INTRO
  {
    @Override
    protected Class<? extends Activity> getViewClass()
    {
      return ViewStoryIntroductionExtraAddScene.class;
    }
  },
  GENERICWEB
  {
    @Override
    protected Class<? extends Activity> getViewClass()
    {
      return ViewWebGeneric.class;
    }
  },
  TRANSLATIONREVIEW
  {
    @Override
    protected Class<? extends Activity> getViewClass()
    {
      return ViewWebTranslationReview.class;
    }
  },
  CORRELATION
  {
    @Override
    protected Class<? extends Activity> getViewClass()
    {
      return ViewWebCorrelationDiagram.class;
    }
  };

  /**
   * @param context コンテキスト
   * @return 立ち上げるActivityのIntent
   */
  public Intent getIntent(Context context)
  {
    // The Intent carries only the target class, with no flags or extras; callers add any data
    // before starting it.
    return new Intent(context, getViewClass());
  }

  /**
   * @return Enumを切り替え、各Activityを指定する
   */
  abstract protected Class<? extends Activity> getViewClass();
}

/*
 * Holds the app's visible text in English, Russian and Belarusian, one enum constant per language,
 * with each constant's public fields set once by the constructor from 41 positional String
 * arguments. A caller picks a constant, as LanguageSwither does in its static field, and reads
 * labels straight from its fields, so switching the constant switches every label. The long about
 * texts come from AboutStrings rather than literals.
 */
package by.alrarix.util.language;

public enum Language {

	/**
	 * Arguments bind by position only; for example the third and fourth here, "Mobile  version"
	 * and "Full  version", land in mWatchFullVersion2 and mWatchFullVersion1 because the
	 * constructor declares watchFullVersion2 first.
	 */
	ENG("&lang=en",
			"   site version",
			"Mobile  version",
			"Full  version",
			"THE MAIN NEWS",
			"NEWS",
			"EXCHANGER",
			"PODCASTS",
			"LISTEN\nETHER",
			"LISTENETHER",
			"STOP\nETHER",
			"STOP ETHER",
			"LISTEN",
			"TO MAIN PAGE ",
			"traffic",
			"14 MB per hour",
			"REPORTS",
			"OPINIONS",
			"MUSIC",
			"SHOW-BIZ",
			"Loading, please wait..",
			"Pull to refresh",
			"Release to refresh",
			"Tap to refresh",
			"The list will be updated..",
			"Powered by  ",
			"Watch video:",
			"The network is unreachable",
			"About Alrarix",
			"About PRAS",
			"Refresh",
			"Exit",
			"Author: ",
			"NOW\nON AIR",
			"TO A SITE",
			AboutStrings.aboutPrasEng,
			AboutStrings.aboutAlrarixEng,
			"EXCHANGER",
			"Language",
			"Contacts",
			"Bank"),

	RUS("&lang=ru",
			"версия сайта",
			"Мобильная версия",
			"Полная версия",
			"ГЛАВНЫЕ НОВОСТИ",
			"НОВОСТИ",
			"ОБМЕННИК",
			"ПОДКАСТЫ",
			"СЛУШАТЬ\nЭФИР",
			"СЛУШАТЬ ЭФИР",
			"ВЫКЛ\nЭФИР",
			"ВЫКЛ ЭФИР",
			"СЛУШАТЬ",
			"НА ГЛАВНУЮ  ",
			"трафик",
			"14 МБ за час",
			"РЕПОРТАЖИ",
			"МНЕНИЯ",
			"МУЗЫКА",
			"SHOW-BIZ",
			"Пожалуйста, подождите..",
			"Тяни вверх",
			"Отпусти, чтобы обновить",
			"Нажми, чтобы обновить",
			"Список обновляется..",
			"Разработка  ",
			"Смотреть видео:",
			"Нет связи",
			"О Еврорадио",
			"О PRAS",
			"Обновить",
			"Выйти",
			"Автор: ",
			"СЕЙЧАС\nВ ЭФИРЕ",
			"НА САЙТ",
			AboutStrings.aboutPrasRus,
			AboutStrings.aboutAlrarixRus,
			"ОБМЕННИК",
			"Язык",
			"Контакты",
			"Название банка"),

	BEL("&lang=be",
			"версiя сайта",
			"Мабiльная версiя",
			"Поўная версiя",
			"ГАЛОЎНЫЯ НАВIНЫ",
			"НАВIНЫ",
			"АБМЕННIК",
			"ПАДКАСТЫ",
			"СЛУХАЦЬ\nЭФIР",
			"СЛУХАЦЬ ЭФIР",
			"СПЫНIЦЬ\nЭФIР",
			"СПЫНIЦЬ ЭФIР",
			"СЛУХАЦЬ",
			"НА ГАЛОЎНУЮ",
			"трафiк",
			"14 МБ за гадзiну",
			"РЭПАРТАЖЫ",
			"МЕРКАВАННI",
			"МУЗЫКА",
			"SHOW-BIZ",
			"Калi ласка, пачакайце..",
			"Цягнi ўверх",
			"Адпусці, каб абнавіць",
			"Націсніце, каб абнавіць",
			"Спіс абнаўляецца..",
			"Распрацоўка ",
			"Глядзець вiдэа:",
			"Няма сувязi",
			"Пра Eўрарадыё",
			"Пра PRAS",
			"Абнавiць",
			"Выйсці",
			"Аўтар: ",
			"ЦЯПЕР\nУ ЭФIРЫ",
			"НА САЙТ",
			AboutStrings.aboutPrasBel,
			AboutStrings.aboutAlrarixBel,
			"АБМЕННIК",
			"Мова",
			"Скантактуйся",
			"Назва банка");

	/**
	 * Every field is public and not final, so any code can reassign it and the change is seen by
	 * all users of that constant. The suffix begins with '&', so it fits after a URL that already
	 * has a query string.
	 */
	public String mUrlSuffix;
	public String mSiteVersion;
	public String mWatchFullVersion1;
	public String mWatchFullVersion2;
	public String mMainNews;
	public String mNews;
	/**
	 * Gets the seventh argument, which in each constant is the same text later passed for
	 * mExchanger, such as "EXCHANGER" in ENG.
	 */
	public String mEther;
	public String mStopEther;
	public String mStopEtherWidget;
	public String mPodcast;
	/**
	 * The listen and stop texts come in pairs: this field gets the two-line form such as
	 * "LISTEN\nETHER", and the Widget field gets a single-line form such as "LISTENETHER".
	 */
	public String mListenEther;
	public String mListenEtherWidget;
	public String mListen;
	public String mGoHome;
	/**
	 * Set from the 15th and 16th arguments, so in ENG this holds "traffic" and mAacLabel holds "14
	 * MB per hour".
	 */
	public String mMp3Label;
	public String mAacLabel;
	public String mReports;
	public String mOpinions;
	public String mMusic;
	public String mShowBiz;

	public String mLoading;
	public String mPullToRefresh;
	public String mReleaseToRefresh;
	public String mTapToRefresh;
	public String mUpdateTheList;

	public String mPoweredBy;
	public String mWatchVideo;
	public String mNoConnection;

	public String mAboutPras;
	public String mAboutUs;
	public String mRefresh;
	public String mExit;
	public String mAuthor;

	/**
	 * Gets the 34th argument, the two-line "NOW\nON AIR" in ENG, while mToSite gets "TO A SITE".
	 */
	public String mWatchSite;
	public String mToSite;

	/**
	 * Each constant passes its own language's AboutStrings pair, for example aboutPrasEng and
	 * aboutAlrarixEng for ENG.
	 */
	public String mAboutAlrarixText;
	public String mAboutPrasText;

	public String mExchanger;
	public String mLanguage;
	public String mContacts;
	public String mBankName;

	/**
	 * Enum constructors are implicitly private, so only the three constants above build instances.
	 * Every parameter is a String, so two swapped arguments still compile and surface only as
	 * wrong labels; check a new argument's slot against this list.
	 */
	Language(String urlSuffix,
			 String siteVersion,
			 String watchFullVersion2,
			 String watchFullVersion1,

			 String mainNews,
			 String news,
			 String ether,
			 String podcast,
			 String listenEther,
			 String listenEtherWidget,
			 String stopEther,
			 String stopEtherWidget,
			 String listen,
			 String goHome,
			 String mp3Label,
			 String aacLabel,
			 String reports,
			 String opinions,
			 String music,
			 String showbiz,

			 String loading,
			 String pullToRefresh,
			 String releaseToRefresh,
			 String tapToRefresh,
			 String updateTheList,

			 String poweredBy,
			 String watchVideo,
			 String noConnection,

			 String aboutUs,
			 String aboutPras,
			 String refresh,
			 String exit,
			 String author,
             String watchSite,
             String toSite,
             String aboutPrasText,
             String aboutAlrarixText,
             String exchanger,
             String language,
             String contacts,
             String bankName) {

		mUrlSuffix = urlSuffix;
		mSiteVersion = siteVersion;
		mWatchFullVersion1 = watchFullVersion1;
		mWatchFullVersion2 = watchFullVersion2;
		mMainNews = mainNews;
		mNews = news;
		mEther = ether;
		mStopEther = stopEther;
		mStopEtherWidget = stopEtherWidget;
		mPodcast = podcast;
		mListenEther = listenEther;
		mListenEtherWidget = listenEtherWidget;
		mListen = listen;
		mGoHome = goHome;
		mMp3Label = mp3Label;
		mAacLabel = aacLabel;
		mReports = reports;
		mOpinions = opinions;
		mMusic = music;
		mShowBiz = showbiz;

		mLoading = loading;
		mPullToRefresh = pullToRefresh;
		mReleaseToRefresh = releaseToRefresh;
		mTapToRefresh = tapToRefresh;
		mUpdateTheList = updateTheList;

		mPoweredBy = poweredBy;
		mWatchVideo = watchVideo;
		mNoConnection = noConnection;

		// aboutUs comes before aboutPras in the parameter list, so "About Alrarix" is stored in
		// mAboutUs.
		mAboutPras = aboutPras;
		mAboutUs = aboutUs;
		mRefresh = refresh;
		mExit = exit;

		mAuthor = author;

		mWatchSite = watchSite;
		mToSite = toSite;

		// aboutPrasText comes before aboutAlrarixText in the parameter list, which matches the
		// order of the AboutStrings arguments.
		mAboutAlrarixText = aboutAlrarixText;
		mAboutPrasText = aboutPrasText;

		mExchanger = exchanger;
		mLanguage = language;
		mContacts = contacts;

		mBankName = bankName;
    }

}

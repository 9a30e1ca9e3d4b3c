/*
 * Builds one shared set of app-wide helper objects and holds each in a final field of the INSTANCE
 * singleton. The constructor first creates each object in a fixed order and only then assigns the
 * fields. It also picks one PlatformAdapter subclass to match the running API level.
 */
package unnamed;

import android.os.Build;

import com.google.android.gms.internal.ads.zzayu;
import com.google.android.gms.internal.ads.zzbag;
import com.google.android.gms.internal.ads.zzbav;
import com.google.android.gms.internal.ads.zzblp;
import com.google.android.gms.internal.ads.zzbun;
import com.google.android.gms.internal.ads.zzbvy;
import com.google.android.gms.internal.ads.zzbxd;
import com.google.android.gms.internal.ads.zzcbl;
import com.google.android.gms.internal.ads.zzcdy;
import com.google.android.gms.internal.ads.zzchh;
import com.google.android.gms.internal.ads.zzcik;
import com.google.android.gms.internal.ads.zzcjs;
import com.google.android.gms.internal.ads.zzcjz;
import com.google.android.gms.internal.ads.zzcmy;
import com.google.android.gms.internal.ads.zzcpb;
import com.google.android.gms.internal.ads.zzehr;
import com.google.android.gms.internal.ads.zzehs;

public final class AppComponents {
  /**
   * Created during class initialization, so every component is built the first time AppComponents
   * is used. If any constructor throws, class initialization fails and the class can't be used.
   */
  public static final AppComponents INSTANCE = new AppComponents();
  public final TaskQueue taskQueue;
  /**
   * A second TaskQueue object, separate from taskQueue; the two share no state through this class.
   */
  public final TaskQueue secondTaskQueue;
  public final ListenerRegistry listenerRegistry;
  public final zzcpb adsCore;
  public final PlatformAdapter platformAdapter;
  public final zzayu adsFlags;
  public final zzcik adsUtils;
  public final LayoutStore layoutStore;
  public final zzbag adsStorage;
  public final DefaultSettings defaultSettings;
  public final ThemeHelper themeHelper;
  public final zzblp adsRegistry;
  public final NetworkMonitor networkMonitor;
  public final zzcdy sessionManager;
  public final zzcjs bundleStore;
  public final zzbvy fileCache;
  public final TimerService timerService;
  public final ShortcutRegistry shortcutRegistry;
  public final ProfileStore profileStore;
  public final zzbxd cacheIndex;
  public final HttpClient networkClient;
  public final zzehs serviceRouter;
  public final zzchh messagingClient;
  public final ContactProvider contactProvider;
  public final zzcmy locationTracker;
  public final zzcjz analyticsLogger;

  public AppComponents() {
    TaskQueue taskQueue;
    TaskQueue taskQueue2;
    taskQueue = new TaskQueue();
    taskQueue2 = new TaskQueue();
    ListenerRegistry listenerRegistry;
    listenerRegistry = new ListenerRegistry();
    zzcpb adsCore;
    adsCore = new zzcpb();
    PlatformAdapter platformAdapter;
    // Picks the newest adapter whose API level the device meets: 28 and up gets PlatformAdapter28,
    // 26 to 27 gets 26, 24 to 25 gets 24, 21 to 23 gets 21, 19 to 20 gets 19, 18 gets 18, 17 gets
    // 17, and below 17 the base class. For example, API 25 gets PlatformAdapter24 and API 20 gets
    // PlatformAdapter19.
    platformAdapter = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ? new PlatformAdapter28() : Build.VERSION.SDK_INT >= Build.VERSION_CODES.O?new PlatformAdapter26():Build.VERSION.SDK_INT < Build.VERSION_CODES.N?Build.VERSION.SDK_INT<Build.VERSION_CODES.LOLLIPOP?Build.VERSION.SDK_INT<Build.VERSION_CODES.KITKAT?Build.VERSION.SDK_INT<Build.VERSION_CODES.JELLY_BEAN_MR2?Build.VERSION.SDK_INT<Build.VERSION_CODES.JELLY_BEAN_MR1?new PlatformAdapter():new PlatformAdapter17() : new PlatformAdapter18() : new PlatformAdapter19() : new PlatformAdapter21() : new PlatformAdapter24();
    zzayu adsFlags;
    adsFlags = new zzayu();
    zzcik adsUtils;
    adsUtils = new zzcik();
    LayoutStore layoutStore;
    layoutStore = new LayoutStore();
    zzbag adsStorage;
    adsStorage = new zzbag();
    DefaultSettings defaultSettings;
    // Reuses the existing DefaultSettings singleton instead of making a new one.
    defaultSettings = DefaultSettings.INSTANCE;
    ThemeHelper themeHelper;
    themeHelper = new ThemeHelper();
    zzblp adsRegistry;
    adsRegistry = new zzblp();
    NetworkMonitor networkMonitor;
    networkMonitor = new NetworkMonitor();
    zzcdy sessionManager;
    sessionManager = new zzcdy();
    zzbun imageLoader;
    imageLoader = new zzbun();

    zzcjs bundleStore;
    bundleStore = new zzcjs();
    zzbvy fileCache;
    fileCache = new zzbvy();
    TimerService timerService;
    timerService = new TimerService();
    ShortcutRegistry shortcutRegistry;
    shortcutRegistry = new ShortcutRegistry();
    ProfileStore profileStore;
    profileStore = new ProfileStore();
    zzbxd cacheIndex;
    cacheIndex = new zzbxd();
    HttpClient networkClient;
    networkClient = new HttpClient();
    zzehs serviceRouter;
    serviceRouter = new zzehs(new zzehr(), new zzcbl());
    zzbav requestDispatcher;
    requestDispatcher = new zzbav();
    zzchh messagingClient;
    messagingClient = new zzchh();
    ContactProvider contactProvider;
    contactProvider = new ContactProvider();
    zzcmy locationTracker;
    locationTracker = new zzcmy();
    zzcjz analyticsLogger;
    analyticsLogger = new zzcjz();
    // Fields are assigned only after every object above has been built, so a throwing constructor
    // leaves none of them set.
    this.taskQueue = taskQueue;
    secondTaskQueue = taskQueue2;
    this.listenerRegistry = listenerRegistry;
    this.adsCore = adsCore;
    this.platformAdapter = platformAdapter;
    this.adsFlags = adsFlags;
    this.adsUtils = adsUtils;
    this.layoutStore = layoutStore;
    this.adsStorage = adsStorage;
    this.defaultSettings = defaultSettings;
    this.themeHelper = themeHelper;
    this.adsRegistry = adsRegistry;
    this.networkMonitor = networkMonitor;
    this.sessionManager = sessionManager;
    this.bundleStore = bundleStore;
    this.fileCache = fileCache;
    this.timerService = timerService;
    this.shortcutRegistry = shortcutRegistry;
    this.profileStore = profileStore;
    this.cacheIndex = cacheIndex;
    this.networkClient = networkClient;
    this.serviceRouter = serviceRouter;
    this.messagingClient = messagingClient;
    this.contactProvider = contactProvider;
    this.locationTracker = locationTracker;
    this.analyticsLogger = analyticsLogger;
  }
}

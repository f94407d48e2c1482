/*
 * Runs one start-up job chosen by kind. Kind 1, from API 33, takes app locales from the first live
 * delegate that has a context. When no locales are found it pushes locale tags to the system
 * locale service, then enables AppLocalesMetadataHolderService so that later runs skip the work.
 * Kind 2 queues a new kind 3 BackgroundTask on a one-worker executor, and kind 3, matching no
 * case, runs the default branch there.
 */
package Ali.Xanite;

// Library start-up tasks that the app's build had merged into BackgroundTask: kind 1 is
// AppCompatDelegate's locale sync, kinds 2 and 3 are ProfileInstaller writing the baseline
// profile. Kept verbatim, out of the build; the app uses kind 0 only.
final class BackgroundTaskLibraryKinds {
    public final void run() {
        switch (kind) {
            case 1:
                int i = Build.VERSION.SDK_INT;
                if (i >= 33) {
                    Context context = this.context;
                    ComponentName componentName = new ComponentName(context, "androidx.appcompat.app.AppLocalesMetadataHolderService");
                    // Runs only while the holder component is not enabled. Enabling it at the end
                    // makes later runs skip this block.
                    if (context.getPackageManager().getComponentEnabledSetting(componentName) != 1) {
                        n0.b_2 appLocales;
                        if (Build.VERSION.SDK_INT >= 33) {
                            appLocales = n0.b_2.b;
                            // The first live delegate with a context supplies the locales.
                            t.a_2 iterator = new t.a_2(h.o_2.h_3);
                            while (iterator.hasNext()) {
                                h.o_2 delegate = (h.o_2) ((WeakReference) iterator.next()).get();
                                if (delegate == null) {
                                    continue;
                                }
                                Context delegateContext = ((h.b0_2) delegate).l;
                                if (delegateContext == null) {
                                    continue;
                                }
                                Object localeService = delegateContext.getSystemService("locale");
                                if (localeService != null) {
                                    LocaleList localeList = h.l_2.a(localeService);
                                    appLocales = new n0.b_2(new n0.c_2(localeList));
                                }
                                // The loop stops at the first delegate that has a context even
                                // when its locale service is null, in which case appLocales keeps
                                // the n0.b_2.b value set above.
                                break;
                            }
                        } else {
                            appLocales = h.o_2.d;
                            if (appLocales == null) {
                                appLocales = n0.b_2.b;
                            }
                        }
                        // With no app locales known, the locale tags from f0.a_2.e are pushed to
                        // the system locale service.
                        if (appLocales.a.a.isEmpty()) {
                            String localeTags = f0.a_2.e(context);
                            Object systemService = context.getSystemService("locale");
                            if (systemService != null) {
                                h.l_2.b(systemService, h.k_2.a(localeTags));
                            }
                        }
                        // State 1 is COMPONENT_ENABLED_STATE_ENABLED and flag 1 is DONT_KILL_APP,
                        // so the process is not killed by the change.
                        context.getPackageManager().setComponentEnabledSetting(componentName, 1, 1);
                    }
                }
                // Set on every run of kind 1, including on API levels below 33.
                h.o_2.g_3 = true;
                break;
            case 2:
                // Core size 0 and maximum 1: at most one worker, and no thread is kept once the
                // queue is empty.
                ThreadPoolExecutor threadPoolExecutor = new ThreadPoolExecutor(0, 1, 0L, TimeUnit.MILLISECONDS, new LinkedBlockingQueue());
                // Kind 3 matches no case in this switch, so on the worker thread the new task runs
                // the default branch.
                BackgroundTask backgroundTask = new BackgroundTask(context, 3);
                threadPoolExecutor.execute(backgroundTask);
                break;
            default:
                q1.b_2 task = new q1.b_2();
                l3.f_2 callback = q1.d_2.a;
                q1.d_2.t(context, task, callback, false);
                break;
        }
    }
}

/*
 * Builds the application's object graph and injects its activities, a fragment and
 * DatabaseManager. A Builder takes or creates a PresenterModule. AppComponentImpl then wraps four
 * SwitchingProviders in DoubleCheck, so UserDataService, the two view models and DatabaseManager
 * are each made at most once per component, on first request. Each inject overload routes to a
 * private helper that pulls values from these cached providers and writes them through the
 * matching static MembersInjector setters. Both view models are built from the same cached
 * UserDataService, so every object that receives them, or the service, shares that one service.
 */
package com.velneto.igurbani.dagger;

import com.velneto.igurbani.activities.IGFavoritesActivity;
import com.velneto.igurbani.activities.IGFavoritesActivity_MembersInjector;
import com.velneto.igurbani.activities.IGHistoryActivity;
import com.velneto.igurbani.activities.IGHistoryActivity_MembersInjector;
import com.velneto.igurbani.activities.IGMainActivity;
import com.velneto.igurbani.activities.IGMainActivity_MembersInjector;
import com.velneto.igurbani.activities.IGSearchActivity;
import com.velneto.igurbani.activities.IGSearchActivity_MembersInjector;
import com.velneto.igurbani.activities.IGSettingsActivity;
import com.velneto.igurbani.activities.IGSettingsActivity_MembersInjector;
import com.velneto.igurbani.activities.IGShabadDisplayActivity;
import com.velneto.igurbani.activities.IGShabadDisplayActivity_MembersInjector;
import com.velneto.igurbani.fragments.IGSearchItemFragment;
import com.velneto.igurbani.fragments.IGSearchItemFragment_MembersInjector;
import com.velneto.igurbani.services.userData.UserDataRepository;
import com.velneto.igurbani.services.userData.UserDataService;
import com.velneto.igurbani.utilities.DatabaseManager;
import com.velneto.igurbani.utilities.DatabaseManager_MembersInjector;
import com.velneto.igurbani.viewmodels.FavoritesVersesViewModel;
import com.velneto.igurbani.viewmodels.HistoryVersesViewModel;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class DaggerAppComponent {
  private DaggerAppComponent() {
  }

  /**
   * Use builder when a specific PresenterModule must be supplied; otherwise create gives the same
   * result with a default module.
   */
  public static Builder builder() {
    return new Builder();
  }

  /**
   * Same as builder().build(); each call gives a new component with its own caches, so two calls
   * yield two separate UserDataService instances.
   */
  public static AppComponent create() {
    return new Builder().build();
  }

  public static final class Builder {
    private PresenterModule presenterModule;

    private Builder() {
    }

    /**
     * Null is rejected here at once, so build never sees an explicitly set null; calling this
     * twice keeps the last module.
     */
    public Builder presenterModule(PresenterModule presenterModule) {
      this.presenterModule = Preconditions.checkNotNull(presenterModule);
      return this;
    }

    public AppComponent build() {
      // An unset module is replaced by a new PresenterModule built with its no-argument
      // constructor.
      if (presenterModule == null) {
        this.presenterModule = new PresenterModule();
      }
      return new AppComponentImpl(presenterModule);
    }
  }

  private static final class AppComponentImpl implements AppComponent {
    private final PresenterModule presenterModule;

    /**
     * This self-reference is passed to each SwitchingProvider so that get can reach the module and
     * the other provider fields later.
     */
    private final AppComponentImpl appComponentImpl = this;

    /**
     * Assigned only in initialize. Read both by the inject helpers and by SwitchingProvider.get,
     * which uses this field for cases 1 and 2.
     */
    private Provider<UserDataService> provideUserDataServiceProvider;

    private Provider<FavoritesVersesViewModel> provideFavoritesVersesViewModelProvider;

    private Provider<HistoryVersesViewModel> provideHistoryVersesViewModelProvider;

    private Provider<DatabaseManager> provideDatabaseManagerProvider;

    private AppComponentImpl(PresenterModule presenterModuleParam) {
      this.presenterModule = presenterModuleParam;
      initialize(presenterModuleParam);

    }

    @SuppressWarnings("unchecked")
    private void initialize(final PresenterModule presenterModuleParam) {
      // Ids 0 to 3 must match the cases in SwitchingProvider.get. Nothing is built here, because
      // providers run only on their first get, and by then all four fields are assigned.
      // DoubleCheck caches that first result, so later gets return the same object.
      this.provideUserDataServiceProvider = DoubleCheck.provider(new SwitchingProvider<UserDataService>(appComponentImpl, 0));
      this.provideFavoritesVersesViewModelProvider = DoubleCheck.provider(new SwitchingProvider<FavoritesVersesViewModel>(appComponentImpl, 1));
      this.provideHistoryVersesViewModelProvider = DoubleCheck.provider(new SwitchingProvider<HistoryVersesViewModel>(appComponentImpl, 2));
      this.provideDatabaseManagerProvider = DoubleCheck.provider(new SwitchingProvider<DatabaseManager>(appComponentImpl, 3));
    }

    @Override
    public void inject(DatabaseManager databaseManager) {
      injectDatabaseManager(databaseManager);
    }

    /**
     * These three overloads leave their argument untouched.
     */
    @Override
    public void inject(UserDataRepository userDataRepository) {
    }

    @Override
    public void inject(FavoritesVersesViewModel m) {
    }

    @Override
    public void inject(HistoryVersesViewModel m) {
    }

    @Override
    public void inject(IGSearchActivity igSearchActivity) {
      injectIGSearchActivity(igSearchActivity);
    }

    @Override
    public void inject(IGSearchItemFragment igSearchItemFragment) {
      injectIGSearchItemFragment(igSearchItemFragment);
    }

    @Override
    public void inject(IGFavoritesActivity igFavoritesActivity) {
      injectIGFavoritesActivity(igFavoritesActivity);
    }

    @Override
    public void inject(IGHistoryActivity igHistoryActivity) {
      injectIGHistoryActivity(igHistoryActivity);
    }

    @Override
    public void inject(IGShabadDisplayActivity igShabadDisplayActivity) {
      injectIGShabadDisplayActivity(igShabadDisplayActivity);
    }

    @Override
    public void inject(IGMainActivity igMainActivity) {
      injectIGMainActivity(igMainActivity);
    }

    @Override
    public void inject(IGSettingsActivity igSettingsActivity) {
      injectIGSettingsActivity(igSettingsActivity);
    }

    /**
     * The user data service is requested first, so on a fresh component it is created before the
     * two view models, which then reuse that same cached service.
     */
    private DatabaseManager injectDatabaseManager(DatabaseManager instance) {
      DatabaseManager_MembersInjector.injectUserDataService(instance, provideUserDataServiceProvider.get());
      DatabaseManager_MembersInjector.injectFavoritesVersesViewModel(instance, provideFavoritesVersesViewModelProvider.get());
      DatabaseManager_MembersInjector.injectHistoryVersesViewModel(instance, provideHistoryVersesViewModelProvider.get());
      return instance;
    }

    /**
     * Each helper returns its argument, but the inject overloads ignore the result.
     */
    private IGSearchActivity injectIGSearchActivity(IGSearchActivity instance) {
      IGSearchActivity_MembersInjector.injectDatabaseManager(instance, provideDatabaseManagerProvider.get());
      return instance;
    }

    /**
     * The fragment receives the shared DatabaseManager and the same history view model as the
     * history, main and settings activities.
     */
    private IGSearchItemFragment injectIGSearchItemFragment(IGSearchItemFragment instance) {
      IGSearchItemFragment_MembersInjector.injectDatabaseManager(instance, provideDatabaseManagerProvider.get());
      IGSearchItemFragment_MembersInjector.injectHistoryVersesViewModel(instance, provideHistoryVersesViewModelProvider.get());
      return instance;
    }

    private IGFavoritesActivity injectIGFavoritesActivity(IGFavoritesActivity instance) {
      IGFavoritesActivity_MembersInjector.injectFavoritesVersesViewModel(instance, provideFavoritesVersesViewModelProvider.get());
      return instance;
    }

    private IGHistoryActivity injectIGHistoryActivity(IGHistoryActivity instance) {
      IGHistoryActivity_MembersInjector.injectHistoryVersesViewModel(instance, provideHistoryVersesViewModelProvider.get());
      return instance;
    }

    private IGShabadDisplayActivity injectIGShabadDisplayActivity(IGShabadDisplayActivity instance) {
      IGShabadDisplayActivity_MembersInjector.injectDatabaseManager(instance, provideDatabaseManagerProvider.get());
      IGShabadDisplayActivity_MembersInjector.injectFavoriteVersesViewModel(instance, provideFavoritesVersesViewModelProvider.get());
      return instance;
    }

    private IGMainActivity injectIGMainActivity(IGMainActivity instance) {
      IGMainActivity_MembersInjector.injectFavoritesVersesViewModel(instance, provideFavoritesVersesViewModelProvider.get());
      IGMainActivity_MembersInjector.injectHistoryVersesViewModel(instance, provideHistoryVersesViewModelProvider.get());
      IGMainActivity_MembersInjector.injectDatabaseManager(instance, provideDatabaseManagerProvider.get());
      return instance;
    }

    private IGSettingsActivity injectIGSettingsActivity(IGSettingsActivity instance) {
      IGSettingsActivity_MembersInjector.injectDatabaseManager(instance, provideDatabaseManagerProvider.get());
      IGSettingsActivity_MembersInjector.injectHistoryVersesViewModel(instance, provideHistoryVersesViewModelProvider.get());
      IGSettingsActivity_MembersInjector.injectFavoritesVersesViewModel(instance, provideFavoritesVersesViewModelProvider.get());
      IGSettingsActivity_MembersInjector.injectUserDataService(instance, provideUserDataServiceProvider.get());
      return instance;
    }

    /**
     * One class serves all four bindings and chooses what to build by id. Because each instance
     * sits behind DoubleCheck, its get body runs once per component in normal use.
     */
    private static final class SwitchingProvider<T> implements Provider<T> {
      private final AppComponentImpl appComponentImpl;

      private final int id;

      SwitchingProvider(AppComponentImpl appComponentImpl, int id) {
        this.appComponentImpl = appComponentImpl;
        this.id = id;
      }

      @Override
      @SuppressWarnings("unchecked")
      public T get() {
        switch (id) {
          case 0: // com.velneto.igurbani.services.userData.UserDataService 
          return (T) PresenterModule_ProvideUserDataServiceFactory.provideUserDataService(appComponentImpl.presenterModule);

          case 1: // com.velneto.igurbani.viewmodels.FavoritesVersesViewModel 
          // Reading provideUserDataServiceProvider here gives the view model the component's
          // cached service, creating it if this is the first request.
          return (T) PresenterModule_ProvideFavoritesVersesViewModelFactory.provideFavoritesVersesViewModel(appComponentImpl.presenterModule, appComponentImpl.provideUserDataServiceProvider.get());

          case 2: // com.velneto.igurbani.viewmodels.HistoryVersesViewModel 
          return (T) PresenterModule_ProvideHistoryVersesViewModelFactory.provideHistoryVersesViewModel(appComponentImpl.presenterModule, appComponentImpl.provideUserDataServiceProvider.get());

          case 3: // com.velneto.igurbani.utilities.DatabaseManager 
          // This case does not call injectDatabaseManager on the result, so the manager's injected
          // fields come only from a separate inject(DatabaseManager) call.
          return (T) PresenterModule_ProvideDatabaseManagerFactory.provideDatabaseManager(appComponentImpl.presenterModule);

          // An id outside 0 to 3 throws AssertionError carrying the id, and only when get is first
          // called, not at construction.
          default: throw new AssertionError(id);
        }
      }
    }
  }
}

/*
 * Declares the application's dependency-injection component tree: one singleton root component and
 * nested subcomponents, each with its own builder interface. Small builder modules join each
 * parent to its children: a module lists a subcomponent and binds that subcomponent's builder to
 * the matching Hilt builder type, and the parent installs the module. The tree runs from the root
 * to activity-retained and service, from activity-retained to activity and view-model, from
 * activity to fragment and view, and from fragment to view-with-fragment. App-wide bindings come
 * from DatabaseHelper, PresenterModule and the application context module on the root.
 */
package com.velneto.igurbani;

import com.velneto.igurbani.dagger.PresenterModule;
import com.velneto.igurbani.utilities.DatabaseHelper;

import dagger.Binds;
import dagger.Component;
import dagger.Subcomponent;
import dagger.hilt.android.components.ActivityComponent;
import dagger.hilt.android.components.ActivityRetainedComponent;
import dagger.hilt.android.components.FragmentComponent;
import dagger.hilt.android.components.ServiceComponent;
import dagger.hilt.android.components.ViewComponent;
import dagger.hilt.android.components.ViewModelComponent;
import dagger.hilt.android.components.ViewWithFragmentComponent;
import dagger.hilt.android.flags.FragmentGetContextFix;
import dagger.hilt.android.flags.HiltWrapper_FragmentGetContextFix_FragmentGetContextFixModule;
import dagger.hilt.android.internal.builders.ActivityComponentBuilder;
import dagger.hilt.android.internal.builders.ActivityRetainedComponentBuilder;
import dagger.hilt.android.internal.builders.FragmentComponentBuilder;
import dagger.hilt.android.internal.builders.ServiceComponentBuilder;
import dagger.hilt.android.internal.builders.ViewComponentBuilder;
import dagger.hilt.android.internal.builders.ViewModelComponentBuilder;
import dagger.hilt.android.internal.builders.ViewWithFragmentComponentBuilder;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.lifecycle.HiltViewModelFactory;
import dagger.hilt.android.internal.lifecycle.HiltWrapper_DefaultViewModelFactories_ActivityModule;
import dagger.hilt.android.internal.lifecycle.HiltWrapper_HiltViewModelFactory_ActivityCreatorEntryPoint;
import dagger.hilt.android.internal.lifecycle.HiltWrapper_HiltViewModelFactory_ViewModelModule;
import dagger.hilt.android.internal.managers.ActivityComponentManager;
import dagger.hilt.android.internal.managers.FragmentComponentManager;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedComponentBuilderEntryPoint;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedLifecycleEntryPoint;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_LifecycleModule;
import dagger.hilt.android.internal.managers.HiltWrapper_SavedStateHandleModule;
import dagger.hilt.android.internal.managers.ServiceComponentManager;
import dagger.hilt.android.internal.managers.ViewComponentManager;
import dagger.hilt.android.internal.modules.ApplicationContextModule;
import dagger.hilt.android.internal.modules.HiltWrapper_ActivityModule;
import dagger.hilt.components.SingletonComponent;
import dagger.hilt.internal.GeneratedComponent;

import javax.inject.Singleton;

/**
 * A class containing each component and the base class it extends.
 */
public final class GlobalVariables_HiltComponents {
  /**
   * The private constructor means the class only groups nested types and cannot be instantiated
   * from outside.
   */
  private GlobalVariables_HiltComponents() {
  }

  /**
   * This is the root component. Singleton-scoped bindings exist once per instance of it. It
   * installs only the activity-retained and service builder modules, so those two are its direct
   * children. Implementing GlobalVariables_GeneratedInjector lets it inject the application class.
   */
  @Component(
      modules = {
          ApplicationContextModule.class,
          DatabaseHelper.class,
          GlobalVariables_HiltComponents.ActivityRetainedCBuilderModule.class,
          GlobalVariables_HiltComponents.ServiceCBuilderModule.class,
          HiltWrapper_FragmentGetContextFix_FragmentGetContextFixModule.class,
          PresenterModule.class
      }
  )
  @Singleton
  public abstract static class SingletonC implements GlobalVariables_GeneratedInjector,
      FragmentGetContextFix.FragmentGetContextFixEntryPoint,
      HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedComponentBuilderEntryPoint,
      ServiceComponentManager.ServiceComponentBuilderEntryPoint,
      SingletonComponent,
      GeneratedComponent {
  }

  /**
   * Naming ServiceC as a subcomponent makes it a child of whatever component installs this module,
   * here the root. The binding lets a request for the generic ServiceComponentBuilder receive
   * ServiceC.Builder.
   */
  @dagger.Module(
      subcomponents = GlobalVariables_HiltComponents.ServiceC.class
  )
  interface ServiceCBuilderModule {
    @Binds
    ServiceComponentBuilder bind(GlobalVariables_HiltComponents.ServiceC.Builder builder);
  }

  /**
   * Installed on the root, so every activity-retained component is created from, and can see,
   * singleton bindings.
   */
  @dagger.Module(
      subcomponents = GlobalVariables_HiltComponents.ActivityRetainedC.class
  )
  interface ActivityRetainedCBuilderModule {
    @Binds
    ActivityRetainedComponentBuilder bind(
        GlobalVariables_HiltComponents.ActivityRetainedC.Builder builder);
  }

  /**
   * Installed on ActivityRetainedC, so activity components sit below the retained component and
   * inherit its bindings as well as the root's.
   */
  @dagger.Module(
      subcomponents = GlobalVariables_HiltComponents.ActivityC.class
  )
  interface ActivityCBuilderModule {
    @Binds
    ActivityComponentBuilder bind(GlobalVariables_HiltComponents.ActivityC.Builder builder);
  }

  /**
   * Also installed on ActivityRetainedC, which makes view-model components siblings of activity
   * components rather than children of them.
   */
  @dagger.Module(
      subcomponents = GlobalVariables_HiltComponents.ViewModelC.class
  )
  interface ViewModelCBuilderModule {
    @Binds
    ViewModelComponentBuilder bind(GlobalVariables_HiltComponents.ViewModelC.Builder builder);
  }

  /**
   * Installed on ActivityC, so a view component is built under an activity component.
   */
  @dagger.Module(
      subcomponents = GlobalVariables_HiltComponents.ViewC.class
  )
  interface ViewCBuilderModule {
    @Binds
    ViewComponentBuilder bind(GlobalVariables_HiltComponents.ViewC.Builder builder);
  }

  /**
   * Installed on ActivityC, so fragment components inherit activity-level bindings.
   */
  @dagger.Module(
      subcomponents = GlobalVariables_HiltComponents.FragmentC.class
  )
  interface FragmentCBuilderModule {
    @Binds
    FragmentComponentBuilder bind(GlobalVariables_HiltComponents.FragmentC.Builder builder);
  }

  /**
   * Installed on FragmentC only, so a view-with-fragment component always has a fragment component
   * as its parent.
   */
  @dagger.Module(
      subcomponents = GlobalVariables_HiltComponents.ViewWithFragmentC.class
  )
  interface ViewWithFragmentCBuilderModule {
    @Binds
    ViewWithFragmentComponentBuilder bind(
        GlobalVariables_HiltComponents.ViewWithFragmentC.Builder builder);
  }

  /**
   * It lists no modules and installs no builder module, so a service component has no children of
   * its own.
   */
  @Subcomponent
  public abstract static class ServiceC implements ServiceComponent, GeneratedComponent {
    @Subcomponent.Builder
    interface Builder extends ServiceComponentBuilder {
    }
  }

  /**
   * Its entry points let outside managers pull the activity component builder and the retained
   * lifecycle out of an existing instance without field injection.
   */
  @Subcomponent(
      modules = {
          GlobalVariables_HiltComponents.ActivityCBuilderModule.class,
          GlobalVariables_HiltComponents.ViewModelCBuilderModule.class,
          HiltWrapper_ActivityRetainedComponentManager_LifecycleModule.class,
          HiltWrapper_SavedStateHandleModule.class
      }
  )
  public abstract static class ActivityRetainedC implements ActivityRetainedComponent,
      ActivityComponentManager.ActivityComponentBuilderEntryPoint,
      HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedLifecycleEntryPoint,
      GeneratedComponent {
    @Subcomponent.Builder
    interface Builder extends ActivityRetainedComponentBuilder {
    }
  }

  /**
   * The parent for fragment and view components. Its entry points hand out default view-model
   * factories and the builders for those children.
   */
  @Subcomponent(
      modules = {
          GlobalVariables_HiltComponents.FragmentCBuilderModule.class,
          GlobalVariables_HiltComponents.ViewCBuilderModule.class,
          HiltWrapper_ActivityModule.class,
          HiltWrapper_DefaultViewModelFactories_ActivityModule.class
      }
  )
  public abstract static class ActivityC implements ActivityComponent,
      DefaultViewModelFactories.ActivityEntryPoint,
      HiltWrapper_HiltViewModelFactory_ActivityCreatorEntryPoint,
      FragmentComponentManager.FragmentComponentBuilderEntryPoint,
      ViewComponentManager.ViewComponentBuilderEntryPoint,
      GeneratedComponent {
    @Subcomponent.Builder
    interface Builder extends ActivityComponentBuilder {
    }
  }

  /**
   * It installs no builder module, so it has no children. The factories entry point lets the
   * view-model factory read from a built instance.
   */
  @Subcomponent(
      modules = HiltWrapper_HiltViewModelFactory_ViewModelModule.class
  )
  public abstract static class ViewModelC implements ViewModelComponent,
      HiltViewModelFactory.ViewModelFactoriesEntryPoint,
      GeneratedComponent {
    @Subcomponent.Builder
    interface Builder extends ViewModelComponentBuilder {
    }
  }

  /**
   * A leaf with no modules, reached only through ViewCBuilderModule on ActivityC.
   */
  @Subcomponent
  public abstract static class ViewC implements ViewComponent, GeneratedComponent {
    @Subcomponent.Builder
    interface Builder extends ViewComponentBuilder {
    }
  }

  /**
   * The only parent of view-with-fragment components. Its entry point exposes their builder, and
   * it also supplies default view-model factories for fragments.
   */
  @Subcomponent(
      modules = GlobalVariables_HiltComponents.ViewWithFragmentCBuilderModule.class
  )
  public abstract static class FragmentC implements FragmentComponent,
      DefaultViewModelFactories.FragmentEntryPoint,
      ViewComponentManager.ViewWithFragmentComponentBuilderEntryPoint,
      GeneratedComponent {
    @Subcomponent.Builder
    interface Builder extends FragmentComponentBuilder {
    }
  }

  /**
   * A leaf with no modules, reached only through ViewWithFragmentCBuilderModule on FragmentC.
   */
  @Subcomponent
  public abstract static class ViewWithFragmentC implements ViewWithFragmentComponent,
      GeneratedComponent {
    @Subcomponent.Builder
    interface Builder extends ViewWithFragmentComponentBuilder {
    }
  }
}

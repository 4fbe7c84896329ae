package io.unico.sdk.capture

class CaptureModule : DependencyModule {
    override fun inject() {
        ServiceRegistry.register(UserService::class, UserServiceFactory)
        ServiceRegistry.register(NestedFling::class, NestedFlingFactory)
        ServiceRegistry.register(NavigationIcon::class, NavigationIconFactory)
        ServiceRegistry.register(Filters::class, FiltersFactory)
        ServiceRegistry.register(DrawChild::class, DrawChildFactory)
        ServiceRegistry.register(ActionMode::class, ActionModeFactory)
    }
}

package io.unico.sdk.capture

/** Where in a package [PackageComponentChecker] looks: its meta-data, activities or providers. */
enum class PackageComponent { META_DATA, ACTIVITY, PROVIDER }

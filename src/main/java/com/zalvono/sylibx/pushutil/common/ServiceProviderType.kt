package com.zalvono.sylibx.pushutil.common

enum class ServiceProviderType {
    FCM,
    GETUI,
    XIAOMI,
    UNKNOWN,
}

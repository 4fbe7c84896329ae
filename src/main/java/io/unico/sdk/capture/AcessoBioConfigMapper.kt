/*
 * Converts either a config data source or a parsed JSON model into the same AcessoBioConfig, using
 * empty strings in place of missing values. The JSON path walks nested optional sections, so a
 * missing section and a missing field both end up as "".
 */
package io.unico.sdk.capture

import com.privora.acessobio_android.onboarding.AcessoBioConfigDataSource
import com.privora.acessobio_android.onboarding.models.AcessoBioConfig
import com.privora.acessobio_android.onboarding.models.AcessoBioConfigJson

object AcessoBioConfigMapper {
    @JvmStatic
    fun fromSource(dataSource: AcessoBioConfigDataSource): AcessoBioConfig {
        // bundleIdentifier and hostKey are passed through without a default, so they keep whatever
        // nullability the data source gives them, unlike the other four fields.
        return AcessoBioConfig(
            projectNumber = dataSource.projectNumber ?: "",
            projectId = dataSource.projectId ?: "",
            mobileSdkAppId = dataSource.mobileSdkAppId ?: "",
            bundleIdentifier = dataSource.bundleIdentifier,
            hostInfo = dataSource.hostInfo ?: "",
            hostKey = dataSource.hostKey
        )
    }

    @JvmStatic
    fun fromJson(json: AcessoBioConfigJson): AcessoBioConfig {
        return AcessoBioConfig(
            projectNumber = json.projectInfo?.projectNumber ?: "",
            projectId = json.projectInfo?.projectId ?: "",
            mobileSdkAppId = json.clientInfo?.mobilesdkAppId ?: "",
            bundleIdentifier = json.clientInfo?.androidClientInfo?.packageName ?: "",
            hostInfo = json.hostInfo?.hostInfo ?: "",
            hostKey = json.hostInfo?.hostKey ?: ""
        )
    }
}

/*
 * Supplies the onboarding SDK's configuration data source with values read from the app's string
 * resources. Each getter looks up one resource through the Context given at construction, so
 * changing a value means editing the string resource, not this class.
 */
package br.newm.afvconsorcio3;

import android.content.Context;

import br.newm.afvconsorcio3.yamaha.R;

import com.privora.acessobio_android.onboarding.AcessoBioConfigDataSource;

public class AcessoBioConfig2 implements AcessoBioConfigDataSource {

    /**
     * Kept for the object's lifetime and used by every getter, so it must be non-null or each call
     * throws.
     */
    private Context context;

    public AcessoBioConfig2(Context context) {
        this.context = context;
    }

    @Override
    public String getBundleIdentifier() {
        return context.getResources().getString(R.string.bundle_identifier);
    }

    @Override
    public String getHostInfo() {
        return context.getResources().getString(R.string.host_info);
    }

    @Override
    public String getHostKey() {
        return context.getResources().getString(R.string.host_key);
    }

    @Override
    public String getMobileSdkAppId() {
        return context.getResources().getString(R.string.sdk_app_id);
    }

    @Override
    public String getProjectId() {
        return context.getResources().getString(R.string.project_id);
    }

    @Override
    public String getProjectNumber() {
        return context.getResources().getString(R.string.project_number);
    }

}

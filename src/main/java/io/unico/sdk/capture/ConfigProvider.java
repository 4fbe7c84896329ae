package io.unico.sdk.capture;

import androidx.camera.core.impl.b1_2;
import androidx.camera.core.r_2;
import androidx.camera.core.s_2;

import java.util.List;

public final class ConfigProvider implements s_2 {
    @Override
    public b1_2 a() {
        return r_2.a(this);
    }

    @Override
    public final List b(List list) {
        return CameraSelectorFactory.sortByHardwareLevel(list);
    }
}

package io.unico.sdk.capture;

import androidx.camera.core.CameraFilter;
import androidx.camera.core.impl.Identifier;

import java.util.List;

public final class HardwareLevelCameraFilter implements CameraFilter {
    @Override
    public Identifier getIdentifier() {
        return CameraFilter.super.getIdentifier();
    }

    @Override
    public final List filter(List list) {
        return CameraSelectorFactory.sortByHardwareLevel(list);
    }
}

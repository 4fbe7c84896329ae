/*
 * CameraX filter that passes the given camera list to CameraSelectorFactory.sortByHardwareLevel
 * and returns its result.
 */
package io.unico.sdk.capture;

import androidx.camera.core.CameraFilter;

import java.util.List;

public final class HardwareLevelCameraFilter implements CameraFilter {
    @Override
    public final List filter(List list) {
        return CameraSelectorFactory.sortByHardwareLevel(list);
    }
}

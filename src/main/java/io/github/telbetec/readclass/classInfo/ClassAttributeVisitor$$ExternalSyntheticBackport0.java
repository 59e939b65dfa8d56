package io.github.telbetec.readclass.classInfo;

import com.android.tools.r8.annotations.SynthesizedClassV2;

@SynthesizedClassV2(apiLevel = -2, kind = 28, versionHash = "3f190e5f9a80d0f7670193e4f99ebcadd7b320b2de7ca36da081fdb272840838")
public final class ClassAttributeVisitor$$ExternalSyntheticBackport0 {

    /**
     * Returns true only when obj is null.
     */
    public static boolean m(java.lang.Object obj) {
        return obj == null;
    }
}

/*
 * The host's part (Robolectric picks this class as the application when it runs the app): Fresco
 * without its native code, which this host can't load.
 */
package com.dalvomex.hap.trn;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.MemoryChunkType;
import com.facebook.soloader.SoLoader;

public class TestTrnApplication extends TrnApplication {

    @Override
    protected void initFresco() {
        SoLoader.setInTestMode();
        Fresco.initialize(this, ImagePipelineConfig.newBuilder(this)
                .setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY)
                .experiment().setNativeCodeDisabled(true)
                .build());
    }
}

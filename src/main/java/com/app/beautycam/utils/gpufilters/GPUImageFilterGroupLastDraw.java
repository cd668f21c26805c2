package com.app.beautycam.utils.gpufilters;

import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.Rotation;
import jp.co.cyberagent.android.gpuimage.util.TextureRotationUtil;

/**
 * Draws a list of filters as one chain, the way GPUImageFilterGroup does, for a preview where only
 * the last filter changes between frames. Everything before the last filter is rendered once into
 * an off-screen texture and kept; each frame then draws just the last filter from that texture.
 * Two frame buffers serve any list length. The cache is rebuilt when the input texture, the
 * geometry or the output size changes.
 * <p>
 * The list is the caller's live list: it is read once, when the group is initialised on the GL
 * thread. Later additions or removals take effect with a new group.
 */
public class GPUImageFilterGroupLastDraw extends GPUImageFilter {

    private static final float[] CUBE = {-1.0f, -1.0f, 1.0f, -1.0f, -1.0f, 1.0f, 1.0f, 1.0f};

    private final List<GPUImageFilter> filters;
    private List<GPUImageFilter> drawFilters = new ArrayList<GPUImageFilter>();

    private final FloatBuffer glCubeBuffer;
    private final FloatBuffer glTextureBuffer;
    private final FloatBuffer glTextureFlipBuffer;

    private int[] frameBuffers;
    private int[] frameBufferTextures;

    /**
     * Index into frameBufferTextures of the cached result, or -1 when nothing is cached.
     */
    private int cachedIndex = -1;
    private int cachedInputTexture;
    private final float[] cachedGeometry = new float[16];

    public GPUImageFilterGroupLastDraw(List<GPUImageFilter> filters) {
        this.filters = filters != null ? filters : new ArrayList<GPUImageFilter>();
        glCubeBuffer = toBuffer(CUBE);
        glTextureBuffer = toBuffer(TextureRotationUtil.TEXTURE_NO_ROTATION);
        glTextureFlipBuffer = toBuffer(TextureRotationUtil.getRotation(Rotation.NORMAL, false, true));
    }

    private static FloatBuffer toBuffer(float[] values) {
        FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        buffer.put(values).position(0);
        return buffer;
    }

    @Override
    public void onInit() {
        super.onInit();
        // The snapshot keeps the GL thread off the list the UI thread keeps changing.
        synchronized (filters) {
            drawFilters = new ArrayList<GPUImageFilter>(filters);
        }
        for (GPUImageFilter filter : drawFilters) {
            filter.init();
        }
    }

    @Override
    public void onDestroy() {
        destroyFrameBuffers();
        for (GPUImageFilter filter : drawFilters) {
            filter.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onOutputSizeChanged(int width, int height) {
        super.onOutputSizeChanged(width, height);
        for (GPUImageFilter filter : drawFilters) {
            filter.onOutputSizeChanged(width, height);
        }
        destroyFrameBuffers();
        if (drawFilters.size() > 1) {
            frameBuffers = new int[2];
            frameBufferTextures = new int[2];
            GLES20.glGenFramebuffers(2, frameBuffers, 0);
            GLES20.glGenTextures(2, frameBufferTextures, 0);
            for (int i = 0; i < 2; i++) {
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, frameBufferTextures[i]);
                GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height, 0,
                        GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
                GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
                GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
                GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
                GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
                GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBuffers[i]);
                GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0,
                        GLES20.GL_TEXTURE_2D, frameBufferTextures[i], 0);
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
                GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
            }
        }
    }

    private void destroyFrameBuffers() {
        if (frameBufferTextures != null) {
            GLES20.glDeleteTextures(frameBufferTextures.length, frameBufferTextures, 0);
            frameBufferTextures = null;
        }
        if (frameBuffers != null) {
            GLES20.glDeleteFramebuffers(frameBuffers.length, frameBuffers, 0);
            frameBuffers = null;
        }
        cachedIndex = -1;
    }

    /**
     * Buffer use and orientation follow GPUImageFilterGroup, so the result matches a plain group
     * over the same list: the first filter gets the renderer's buffers, the ones in between the
     * unrotated ones, and the last one the flipped texture coordinates when the count is even.
     */
    @Override
    public void onDraw(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer) {
        runPendingOnDrawTasks();
        if (!isInitialized() || drawFilters.isEmpty()) {
            return;
        }
        int last = drawFilters.size() - 1;
        if (last == 0) {
            drawFilters.get(0).onDraw(textureId, cubeBuffer, textureBuffer);
            return;
        }
        if (frameBuffers == null) {
            return;
        }
        if (cachedIndex < 0 || !isSameInput(textureId, cubeBuffer, textureBuffer)) {
            int input = textureId;
            for (int i = 0; i < last; i++) {
                int target = i % 2;
                GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBuffers[target]);
                GLES20.glClearColor(0, 0, 0, 0);
                GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
                if (i == 0) {
                    drawFilters.get(i).onDraw(input, cubeBuffer, textureBuffer);
                } else {
                    drawFilters.get(i).onDraw(input, glCubeBuffer, glTextureBuffer);
                }
                GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
                input = frameBufferTextures[target];
            }
            cachedIndex = (last - 1) % 2;
            rememberInput(textureId, cubeBuffer, textureBuffer);
        }
        drawFilters.get(last).onDraw(frameBufferTextures[cachedIndex], glCubeBuffer,
                drawFilters.size() % 2 == 0 ? glTextureFlipBuffer : glTextureBuffer);
    }

    private boolean isSameInput(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer) {
        if (textureId != cachedInputTexture) {
            return false;
        }
        for (int i = 0; i < 8; i++) {
            if (cubeBuffer.get(i) != cachedGeometry[i] || textureBuffer.get(i) != cachedGeometry[8 + i]) {
                return false;
            }
        }
        return true;
    }

    private void rememberInput(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer) {
        cachedInputTexture = textureId;
        for (int i = 0; i < 8; i++) {
            cachedGeometry[i] = cubeBuffer.get(i);
            cachedGeometry[8 + i] = textureBuffer.get(i);
        }
    }
}

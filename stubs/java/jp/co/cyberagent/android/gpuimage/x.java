// Stand-in for GPUImage's obfuscated filter type 'x', held by EncodeTask; b() releases it.
package jp.co.cyberagent.android.gpuimage;

public class x extends GPUImageFilter {

    public void b() {
        destroy();
    }
}

// Stand-in for GPUImage's GPUImageFilter (a GL shader filter). Not rebuilt: it holds no shader.
package jp.co.cyberagent.android.gpuimage;

public class GPUImageFilter {

    public void destroy() {
    }
}

// Stand-in for GPUImage's obfuscated filter type 'd', held (and only cleared) by ImageEditActivity.
package jp.co.cyberagent.android.gpuimage;

public class d extends GPUImageFilter {
}

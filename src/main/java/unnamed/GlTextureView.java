/*
 * A GL-backed texture view whose measured size comes from an injected SizeResolver and which
 * stores a GL thread id set from outside. The EGL context factory and a non-translucent config
 * chooser are installed in the constructor.
 */
package unnamed;

import android.content.Context;
import android.support.annotation.RequiresApi;

@RequiresApi(api = 14)
public class GlTextureView extends GLTextureViewBase {
	static String TAG = "TextureView20";
	private long glThreadId = 0;

	final SizeResolver sizeCalculator;

	public GlTextureView(Context context, SizeResolver sizeCalculator) {
		super(context);
		this.sizeCalculator = sizeCalculator;
		// translucent false selects the 5,6,5,0 chooser; 16 and 0 are passed through as depth and
		// stencil.
		setupEglConfig(false,16,0);
	}

	@Override
	protected void finalize() throws Throwable {
		super.finalize();
		glThreadId = 0;
	}

	/**
	 * The stored thread id is reset to 0 here and in finalize, so 0 is what getGlThreadId reports
	 * once the view is gone.
	 */
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		glThreadId = 0;
	}

	/**
	 * The raw measure specs, not decoded sizes, are handed to the resolver.
	 */
	@Override
	protected void onMeasure(int widthSpec, int heightSpec) {
		SizeResolver.Size2 size = sizeCalculator.calculate(widthSpec, heightSpec);
		setMeasuredDimension(size.width, size.height);
	}

	private void setupEglConfig(boolean translucent, int depth, int stencil) {
		setEGLContextFactory(new GlSurfaceViewImpl.ContextFactory());
		setEGLConfigChooser(translucent ?
				new GlSurfaceViewImpl.ConfigChooser(8, 8, 8, 8, depth, stencil) :
				new GlSurfaceViewImpl.ConfigChooser(5, 6, 5, 0, depth, stencil));
	}

	public long getGlThreadId() {
		return glThreadId;
	}

	public void setGlThreadId(long glThreadId) {
		this.glThreadId = glThreadId;
	}
}

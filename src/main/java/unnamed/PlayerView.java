package unnamed;

import android.view.Surface;

/**
 * Implemented by the view that owns the render surface. The player asks it for a surface before
 * starting and asks it to release the surface on release.
 */
public interface PlayerView {

	/**
	 * 绑定播放器
	 */
	void attachPlayer(AvPlayer player);

	/**
	 * 获取播放窗口
	 **/
	Surface getSurface();

	/**
	 * 解绑播放窗口
	 */
	void releaseSurface();

	/**
	 * 刷新内容
	 */
	void refresh();
}

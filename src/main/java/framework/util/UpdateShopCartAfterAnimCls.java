/*
 * Holds the callback interface that is called after an animation finishes so the shopping cart can
 * update.
 */
package framework.util;

/**
 * 存放更新购物车回调接口的类
 *
 */
public class UpdateShopCartAfterAnimCls {

	/**
	 * 更新购物车的回调接口
	 *
	 */
	public interface UpdateShopCartAfterAnim {
		void updateShopCart();
	}
}

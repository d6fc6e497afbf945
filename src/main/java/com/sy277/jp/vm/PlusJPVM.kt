/*
 * Places Plus orders for the signed-in user and, when asked, hands each order on for payment.
 */
package com.sy277.jp.vm

import androidx.lifecycle.ViewModel
import com.sy277.app.core.net.Api
import com.sy277.app.core.tool.ToastT
import com.sy277.app.model.UserInfoModel
import com.sy277.stub.billing.BillingStandIn

class PlusJPVM : ViewModel() {
    /** Orders the plan of these days with package 0 (coins) or 1 (coupons) and, when pay is set, pays for it. */
    fun formatPayPlus(days: Int, pack: Int, pay: Boolean) {
        // Without a signed-in token it only shows a warning and sends nothing.
        val token = UserInfoModel.getInstance().userInfo?.token ?: return ToastT.warning("请先登录")
        // A failed order is toasted by Api's default onFail; with pay false the order is only
        // placed. Otherwise the order's id and price go to payment, whose paid flag picks the
        // toast.
        Api.request<PlusOrderVo>("plus_order", "token" to token, "days" to days, "pack" to pack) { order ->
            if (pay) BillingStandIn.pay(order.order_id, order.price) { paid ->
                if (paid) ToastT.success("支付成功，Plus会员已开通") else ToastT.warning("支付未完成，未开通Plus会员")
            }
        }
    }

    class PlusOrderVo(val order_id: String, val price: Int)
}

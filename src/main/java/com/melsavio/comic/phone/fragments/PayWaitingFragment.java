/*
 * Shows a waiting screen for a payment or signing order in the pay flow hosted by PayActivity.
 * onCreate reads the message, pay way, count, type, cost and the inherited from trail from the
 * arguments. onCreateView then inflates and binds the views, fills the info rows, puts the screen
 * into the pending state and wires the buttons. setPayStatus and setPayStatusWithCode switch the
 * screen between pending and failed. The buttons and the toolbar back arrow ask the activity to
 * query the order state, reattach its presenter or leave, and send analytics events.
 */
package com.melsavio.comic.phone.fragments;

import android.graphics.Paint;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.melsavio.comic.phone.R;
import com.melsavio.comic.phone.activitys.PayActivity;
import com.melsavio.comic.phone.dialog.PayExistDialog;
import com.melsavio.configs.DataTypeUtils;
import com.melsavio.configs.U17UserCfg;
import com.melsavio.models.UserEntity;
import com.melsavio.utils.ContextUtil;
import com.melsavio.utils.SoundPoolManager;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class PayWaitingFragment extends BasePayFragment implements View.OnClickListener {

	private View rootView;

	@Bind(R.id.pay_wait_continue)
	public TextView continueTV;

	@Bind(R.id.pay_wait_payment_info_divider)
	public View divider;

	@Bind(R.id.pay_wait_finish)
	public TextView finishTV;

	@Bind(R.id.pay_wait_payment_info_layout_1)
	public LinearLayout infoLayout1;

	@Bind(R.id.pay_wait_payment_info_layout_2)
	public LinearLayout infoLayout2;

	@Bind(R.id.pay_wait_payment_info_1)
	public TextView infoTV1;

	@Bind(R.id.pay_wait_payment_info_2)
	public TextView infoTV2;

	@Bind(R.id.pay_wait_question)
	public TextView questionTV;

	@Bind(R.id.pay_wait_status)
	public TextView statusTV;

	@Bind(R.id.pay_wait_payment_info_title_1)
	public TextView titleTV1;

	@Bind(R.id.pay_wait_payment_info_title_2)
	public TextView titleTV2;

	/**
	 * Set only from the arguments in onCreate; they keep their defaults when there are no
	 * arguments.
	 */
	private String message;
	private int monthCount;
	private String payWay;
	private String type;
	private Float price;

	/**
	 * These are the only two states setPayStatusWithCode handles; any other value leaves the views
	 * unchanged.
	 */
	public static final int STATUS_FAILED = -1;
	public static final int STATUS_PENDING = -2;

	/**
	 * Argument keys read in onCreate. KEY_NUM holds a month count for type vip and an amount for
	 * type coin.
	 */
	public static final String KEY_MESSAGE = "key_message";
	public static final String KEY_WAY = "key_way";
	public static final String KEY_NUM = "key_num";
	public static final String KEY_TYPE = "key_type";
	public static final String KEY_COST = "key_cost";

	/**
	 * 格式化 vip 时间
	 */
	private String formatVipEndTime() {
		// The stored end time is multiplied by 1000L to turn seconds into milliseconds in long
		// arithmetic, e.g. 1,700,000 becomes 1,700,000,000.
		return DataTypeUtils.formatTime(U17UserCfg.getUser().getVipEndTime() * 1000L, 0);
	}

	/**
	 * 初始化ToolBar
	 */
	private void initToolbar() {
		// The toolbar is looked up under rootView, so this must run after inflation.
		Toolbar toolbar = (Toolbar) rootView.findViewById(R.id.tool_bar);
		((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
		ActionBar actionBar = ((AppCompatActivity) getActivity())
				.getSupportActionBar();
		// The back icon and its listener are installed only when the activity exposes an action
		// bar.
		if (actionBar != null) {
			actionBar.setDisplayShowTitleEnabled(false);
			actionBar.setDisplayHomeAsUpEnabled(true);
			toolbar.setNavigationIcon(R.mipmap.icon_back);
			toolbar.setNavigationOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					SoundPoolManager.getInstance().play(getContext());
					final PayActivity payActivity = getPayActivity();
					if (payActivity != null) {
						// The order state is queried on every back press, before the screen is
						// left.
						payActivity.queryPayState();

						// 返回栈只有一层时弹出退出确认框
						int count = getFragmentManager()
								.getBackStackEntryCount();
						// The confirm button finishes the whole activity. The dialog is
						// cancelable, so backing out of it keeps the user on this screen.
						if (count <= 1) {
							final PayExistDialog dialog = new PayExistDialog(
									payActivity);
							dialog.setConfirmClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									SoundPoolManager.getInstance().play(getContext());
									dialog.dismiss();
									payActivity.finish();
								}
							});
							dialog.setCancelable(true);
							dialog.show();

						} else if (!payActivity.isFinishing()) {
							// The activity is fetched and its finishing state is checked again
							// before popping this fragment.
							PayActivity svPayA = getPayActivity();
							if (svPayA != null && !svPayA.isFinishing()) {
								svPayA.popBackOrFinish(PayWaitingFragment.class
										.getName());
							}
						}
						if (!TextUtils.isEmpty(type)) {
							if (type.equalsIgnoreCase("vip")) {
								if (payWay.equals("wechat")) {
									MobclickAgent.onEvent(getContext(),
											"v3_wx_wait_back_click");
								}
								// Any earlier marker is stripped before one back marker is
								// appended. For example, "a,1openVip" becomes "a", and for a user
								// whose group is 1 it then becomes "a,1chongvipPayBack".
								if (from != null) {
									if (from.contains(",1rechargeVip")) {
										from = from.replace(",1rechargeVip", "");
									} else if (from.contains(",1openVip")) {
										from = from.replace(",1openVip", "");
									}
								}
								from = (from == null ? "" : from.replace(",1chongvipPayBack", "").replace(",1openvipPayBack", ""))
										+ ((U17UserCfg.getUser().getGroupUser() == 1) ? ",1chongvipPayBack"
										: ",1openvipPayBack");
								// The event is sent only when splitting gives at least one action.
								// The first action is used as the label, and the price is
								// truncated, e.g. 12.9 becomes 12.
								ArrayList<String> userAction = ContextUtil
										.splitActions(from);
								if (userAction != null && userAction.size() > 0) {
									MobclickAgent.onEvent(payActivity,
											userAction, price.intValue(),
											userAction.get(0));
								}

							} else if (type.equalsIgnoreCase("coin")) {
								if (payWay.equals("alipay")) {
									MobclickAgent.onEvent(getContext(),
											"v3_fillmoney_zfb_wait_back_click");
								} else if (payWay.equals("wechat")) {
									MobclickAgent.onEvent(getContext(),
											"v3_fillmoney_wx_wait_back_click");
								}
								// Appends to the shared from field, dropping an earlier copy of
								// the same marker first.
								from = (from == null ? "" : from.replace(",1coinWaitBack", ""))
										+ ",1coinWaitBack";
								ArrayList<String> actionCoin = ContextUtil
										.splitActions(from);
								if (actionCoin != null && actionCoin.size() > 0) {
									MobclickAgent.onEvent(payActivity,
											actionCoin, price.intValue(),
											actionCoin.get(0));
								}
							}

						}
					}
				}
			});
		}
		((TextView) toolbar.findViewById(R.id.tvTitle)).setText("我的VIP");
		// The title and the hidden right button are set whether or not an action bar exists.
		toolbar.findViewById(R.id.btRight).setVisibility(View.GONE);
	}

	/**
	 * Pending disables both buttons and hides the question link. Failed enables continue and shows
	 * the question link only when no text was given, using the default failure text. With error
	 * code -21701, finish stays disabled after a failure.
	 */
	public void setPayStatusWithCode(int status, int errorCode, String statusStr) {
		switch (status) {
		case STATUS_PENDING:
			statusTV.setText(TextUtils.isEmpty(statusStr) ? "订单刷新中……"
					: statusStr);
			continueTV.setEnabled(false);
			finishTV.setEnabled(false);
			questionTV.setVisibility(View.GONE);
			break;
		case STATUS_FAILED:
			if (TextUtils.isEmpty(statusStr)) {
				statusStr = "支付失败!";
				questionTV.setVisibility(View.VISIBLE);
			}
			statusTV.setText(statusStr);
			continueTV.setEnabled(true);
			if (errorCode == -21701) {
				finishTV.setEnabled(false);
			} else {
				finishTV.setEnabled(true);
			}
			break;
		}
	}

	/**
	 * Passes error code 0, so a failure reported this way always re-enables finish.
	 */
	public void setPayStatus(int status, String statusStr) {
		setPayStatusWithCode(status, 0, statusStr);
	}

	/**
	 * Uses the bound views, so it must run after ButterKnife.bind. It always ends with the screen
	 * in the pending state.
	 */
	public void setupPaymentInfo() {

		initToolbar();

		if (!TextUtils.isEmpty(message)) {
			statusTV.setText(message);
		}

		// The info rows appear only when a type is set and both price and count are zero or more;
		// otherwise both rows and the divider are hidden.
		if (!TextUtils.isEmpty(type) && price >= 0 && monthCount >= 0) {
			infoLayout1.setVisibility(View.VISIBLE);
			infoLayout2.setVisibility(View.VISIBLE);
			divider.setVisibility(View.VISIBLE);
			if (type.equalsIgnoreCase("vip")) {
				titleTV1.setText("充值类型");
				titleTV2.setText("充值金额");
				int months = monthCount;
				infoTV1.setText("" + months + "个月VIP会员");
				infoTV2.setText(price + "元");

			} else if (type.equalsIgnoreCase("coin")) {
				titleTV1.setText("充值类型");
				titleTV2.setText("充值金额");
				infoTV1.setText("" + monthCount + "个漫豆");
				infoTV2.setText(price + "元");
			} else if (type.equalsIgnoreCase("sign")) {
				titleTV1.setText("签约类型");
				titleTV2.setText("预计扣款时间");
				String pType = "连续包月";
				// The pay way is matched ignoring case; an unknown way keeps the plain label with
				// no prefix.
				if (payWay.equalsIgnoreCase("alipay")) {
					pType = "支付宝" + pType;
				} else if (payWay.equalsIgnoreCase("wechat")) {
					pType = "微信" + pType;
				} else if (payWay.equalsIgnoreCase("coinpay")) {
					pType = "漫豆" + pType;
				}
				infoTV1.setText(pType);
				UserEntity user = U17UserCfg.getUser();
				// The second row shows the formatted VIP end time only when a user exists and that
				// time is nonzero.
				if (user == null || user.getVipEndTime() == 0) {
					infoLayout2.setVisibility(View.GONE);
				} else {
					infoLayout2.setVisibility(View.VISIBLE);
					infoTV2.setText(formatVipEndTime());
				}
			}
		} else {
			infoLayout1.setVisibility(View.GONE);
			infoLayout2.setVisibility(View.GONE);
			divider.setVisibility(View.GONE);
		}
		// setPaintFlags replaces all existing paint flags with underline alone.
		questionTV.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);

		// Calling equalsIgnoreCase on the literal also handles a null type, which then gets the
		// payment wording.
		if ("sign".equalsIgnoreCase(type)) {
			setPayStatus(STATUS_PENDING, "正在签约中……");
		} else {
			setPayStatus(STATUS_PENDING, "等待支付……");
		}

	}

	public void bindListeners() {
		// A clickable root consumes touches, so they do not reach views underneath it in the
		// container.
		rootView.setClickable(true);
		continueTV.setOnClickListener(this);
		finishTV.setOnClickListener(this);
		questionTV.setOnClickListener(this);
	}

	public String getType() {
		return type;
	}

	@Override
	public void onClick(View v) {
		// The click sound plays even when no PayActivity is available and the click is then
		// ignored.
		SoundPoolManager.getInstance().play(getContext());
		final PayActivity payActivity = getPayActivity();
		if (payActivity == null) {
			return;
		}

		switch (v.getId()) {
		// Returns the screen to pending and reattaches the activity's presenter. Sign orders log
		// the same events as vip orders.
		case R.id.pay_wait_continue:
			String clickContinueStr = "等待支付……";
			if (!TextUtils.isEmpty(type)) {
				if (type.equalsIgnoreCase("sign")) {
					clickContinueStr = "正在签约中……";
				}
			}
			setPayStatus(STATUS_PENDING, clickContinueStr);
			payActivity.attachPresenterView();

			if (!TextUtils.isEmpty(type)) {
				if (type.equalsIgnoreCase("vip")) {
					if (payWay.equals("alipay")) {
						MobclickAgent.onEvent(getContext(),
								"v3_zfb_wait_continue_click");
					} else if (payWay.equals("wechat")) {
						MobclickAgent.onEvent(getContext(),
								"v3_wx_wait_continue_click");
					}
				} else if (type.equalsIgnoreCase("coin")) {
					if (payWay.equals("alipay")) {
						MobclickAgent.onEvent(getContext(),
								"v3_fillmoney_zfb_wait_continue_click");
					} else if (payWay.equals("wechat")) {
						MobclickAgent.onEvent(getContext(),
								"v3_fillmoney_wx_wait_continue_click");
					}
				} else if (type.equalsIgnoreCase("sign")) {
					if (payWay.equals("alipay")) {
						MobclickAgent.onEvent(getContext(),
								"v3_zfb_wait_continue_click");
					} else if (payWay.equals("wechat")) {
						MobclickAgent.onEvent(getContext(),
								"v3_wx_wait_continue_click");
					}
				}
			}
			break;
		// Refreshes the order through the activity while the screen shows pending.
		case R.id.pay_wait_finish:
			setPayStatus(STATUS_PENDING, "刷新订单中,请稍后");
			payActivity.queryPayState();
			break;
		// Opens a help page in a toolbar HTML fragment; the URL, toolbar flag and title go in
		// through the bundle.
		case R.id.pay_wait_question:
			// 问题说明
			Bundle bundleHtmlExtra = new Bundle();
			bundleHtmlExtra.putString("html_url",
					"http://m.comic-help.example/2.html");
			bundleHtmlExtra.putBoolean(
					"html_has_toolbar", true);
			bundleHtmlExtra.putString(
					"html_toolbar_title", "支付遇到问题");
			payActivity.showFragment(U17ToolBarHtmlFragment.class.getName(),
					true, bundleHtmlExtra);
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Bundle.getInt and Bundle.getFloat return 0 for a missing key. The inherited from field
		// is overwritten here too.
		if (getArguments() != null) {
			message = getArguments().getString(KEY_MESSAGE);
			payWay = getArguments().getString(KEY_WAY);
			monthCount = getArguments().getInt(KEY_NUM);
			type = getArguments().getString(KEY_TYPE);
			price = getArguments().getFloat(KEY_COST);
            from=getArguments().getString("from");
		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Binding must come before setupPaymentInfo and bindListeners, since both use the bound
		// fields.
		rootView = inflater.inflate(R.layout.fragment_pay_waitting, container,
				false);
		ButterKnife.bind(this, rootView);

		setupPaymentInfo();
		bindListeners();
		return rootView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// After this the view fields are null, so status updates are valid only between
		// onCreateView and onDestroyView.
		ButterKnife.unbind(this);
	}

	@Override
	public void onResume() {
		super.onResume();
	}
}

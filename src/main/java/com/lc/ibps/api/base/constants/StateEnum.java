/*
 * Fixed table of numeric status codes and short messages reported by interface responses; each
 * constant carries an immutable code and text, read through getCode and getText.
 */
package com.lc.ibps.api.base.constants;

/**
 * 接口返回状态码
 */
public enum StateEnum {

	SUCCESS(200, "成功"),
	/**
	 * Failure codes start at 6000001; the 60001xx group covers login and account-state failures
	 * and 6000201 covers organization handling.
	 */
	ILLEGAL_REQUEST(6000001, "非法请求"),
	NOT_IMPLEMENTED_REQUEST(6000002, "请求未实现"),
	ILLEGAL_GRANT_TYPE(6000003, "不支持的授权类型"),
	ILLEGAL_CLIENT_ID_SECRET(6000004, "非法的客户端ID或密钥"),
	ILLEGAL_LOGIN_STATE(6000005, "非法的登录状态"),
	ILLEGAL_TOKEN(6000006, "非法token"),
	ILLEGAL_LOGIN(6000101, "登录失败"),
	ILLEGAL_VALID_CODE(6000102, "验证码错误"),
	ILLEGAL_ACCOUNT_PASSWORD(6000103, "账号或密码错误"),
	ILLEGAL_ACCOUNT_INACTIVE(6000104, "账号未激活"),
	ILLEGAL_ACCOUNT_EXPIRED(6000105, "账号已过期"),
	ILLEGAL_ACCOUNT_EXPIRED_CREDENTIALS(6000106, "密码已过期"),
	ILLEGAL_ACCOUNT_DISABLED(6000107, "账号已禁用"),
	ILLEGAL_ACCOUNT_LOCKED(6000108, "账号已锁定"),
	ERROR_ORG(6000201, "组织架构处理错误");

	private final int code;
	private final String text;

	StateEnum(int code, String text) {
		this.code = code;
		this.text = text;
	}

	public int getCode() {
		return code;
	}

	public String getText() {
		return text;
	}
}

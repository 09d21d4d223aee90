package jallalor.libs.meta;

/**
 * 环境
 *
 */
public enum Env {
	DEV,	// 开发
	TEST,	// 测试
	PROD,	// 生产
	
	API,	// API服务
	ADMIN,	// 管理后台
	BG,		// 后台进程
	WEB;	// PC网站
}

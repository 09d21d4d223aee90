package jallalor.libs.web.controller;

/**
 * Controller的基类
 */
public abstract class BaseController {
}

/* Stand-in for the jallalor eservice app service: the type only, the application hands in the bean. */
package jallalor.eservice.api.service;

import jallalor.eservice.meta.App;

public interface IAppService {

    App getAppByAppKey(String appKey);
}

/*
 * Answers GET requests on /system/monitor that accept JSON. It gathers the monitor map from
 * SystemMonitorService and packs it into the model as a normal-status result.
 */
package jallalor.libs.web.controller;

import java.util.Map;

import org.springframework.stereotype.Controller;
import org.springframework.ui.ModelMap;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;

import jallalor.libs.monitor.service.SystemMonitorService;
import jallalor.libs.web.util.ResultPack;

@Controller
@RequestMapping(value = "/system/monitor")
public class SystemMonitorController extends BaseController {

	@RequestMapping(method = { RequestMethod.GET }, headers = "Accept=application/json")
	public void index(ModelMap modelMap) throws Exception {
		Map<String, Map<String, String>> monitorRst = SystemMonitorService.monitor();
		// packOk clears the model first, and a null map leaves the data key out.
		ResultPack.packOk(modelMap, monitorRst);
	}
}

package jallalor.libs.meta;

import java.io.Serializable;

/**
 * 用于标注JavaBean
 */
public interface Bean extends Serializable {

}

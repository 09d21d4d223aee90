/*
 * Joins every field error of a BindingResult into one message of "field: message" entries
 * separated by "; ", e.g. "name: must not be blank; age: must be positive". The message is empty
 * when there are no field errors, and global object errors are left out.
 */
package jallalor.libs.spring.validation;

import org.springframework.validation.BindingResult;
import org.springframework.validation.FieldError;

/**
 * Spring校验结果的转换
 */
public class SpringValidationUtil {

    public static ValidationResult validateResult(BindingResult bindingResult) {
        StringBuilder msg = new StringBuilder();
        for (FieldError fieldError : bindingResult.getFieldErrors()) {
            if (msg.length() > 0) {
                msg.append("; ");
            }
            msg.append(fieldError.getField()).append(": ").append(fieldError.getDefaultMessage());
        }
        return new ValidationResult(msg.toString());
    }

    public static class ValidationResult {
        private final String msg;

        private ValidationResult(String msg) {
            this.msg = msg;
        }

        public String getMsg() {
            return msg;
        }
    }
}

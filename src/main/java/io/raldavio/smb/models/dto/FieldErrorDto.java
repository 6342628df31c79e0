/*
 * Names an input field and the message that explains what is wrong with its value.
 */
package io.raldavio.smb.models.dto;

public class FieldErrorDto {

    public String field;
    public String message;

    public FieldErrorDto(String field, String message) {
        this.field = field;
        this.message = message;
    }
}

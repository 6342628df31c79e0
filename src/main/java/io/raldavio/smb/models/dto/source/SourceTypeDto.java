/*
 * Pairs a source type identifier with its display name.
 */
package io.raldavio.smb.models.dto.source;

public class SourceTypeDto {

    public String type;
    public String name;

    public SourceTypeDto(String type, String name) {
        this.type = type;
        this.name = name;
    }
}

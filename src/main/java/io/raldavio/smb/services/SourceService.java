/*
 * Declares reads of source DTOs, all of them or one by id, and of the list of source type DTOs.
 */
package io.raldavio.smb.services;

import io.raldavio.smb.models.dto.source.SourceDto;
import io.raldavio.smb.models.dto.source.SourceTypeDto;

import java.util.List;

public interface SourceService {
    List<SourceDto> getSourceDtos();

    SourceDto getSourceDto(String sourceId);

    List<SourceTypeDto> getSourceTypeDtos();
}

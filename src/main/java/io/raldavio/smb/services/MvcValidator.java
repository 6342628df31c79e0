/*
 * Declares a system-admin check on a servlet request through UserManager, and a validation of a
 * source DTO against public fingerprints that returns field errors, with flags for whether an id
 * is required and for shallow checking.
 */
package io.raldavio.smb.services;

import com.atlassian.sal.api.user.UserManager;

import io.raldavio.smb.models.dto.FieldErrorDto;
import io.raldavio.smb.models.dto.source.SourceDto;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

public interface MvcValidator {
    boolean isSystemAdmin(
        UserManager userManager,
        HttpServletRequest request);

    List<FieldErrorDto> validate(
        SourceDto source,
        List<String> publicFingerprints,
        boolean requireId,
        boolean shallow);

}

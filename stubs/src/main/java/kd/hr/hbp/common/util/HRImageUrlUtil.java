// Stand-in for the HR base module's image URL helper: a stored image path joined to the host's address.
package kd.hr.hbp.common.util;

import kd.bos.url.UrlService;

public final class HRImageUrlUtil {
    public static String getImageFullUrl(String path) {
        return path.startsWith("http") ? path : UrlService.getDomainContextUrl() + path;
    }
}

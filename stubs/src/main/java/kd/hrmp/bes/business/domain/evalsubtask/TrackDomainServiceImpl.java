// Stand-in for the evaluation module's tracking domain service (members are added as callers need them).
package kd.hrmp.bes.business.domain.evalsubtask;

public class TrackDomainServiceImpl {
}

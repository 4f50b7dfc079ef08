// Stand-in for the evaluation module's task domain service (no member is used here).
package kd.hrmp.bes.business.domain.evaltask;

public class EvalTaskDomainServiceImpl implements IEvalTaskDomainService {
}

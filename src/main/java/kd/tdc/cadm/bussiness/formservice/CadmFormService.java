package kd.tdc.cadm.bussiness.formservice;

import java.util.List;
import java.util.Map;
import java.util.Objects;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.tdc.tdcs.bussiness.application.external.ExternalService;

/** Page helpers shared by the cadre management forms. */
public class CadmFormService {
    /**
     * When every chosen person has left service, the termination dialog opened next gets the
     * reason "员工已离职" ("terminationreason").
     */
    public void setTerminationReasonParam(AbstractFormPlugin plugin, List<Long> personIds) {
        if (personIds.isEmpty() || personIds.stream().anyMatch(Objects::isNull)) {
            return;
        }
        Map<Long, Boolean> inService = ExternalService.checkEmployeeStatusByPersonIds(personIds);
        if (inService.values().stream().noneMatch(Boolean.TRUE::equals)) {
            plugin.getView().getCustomParams().put("terminationreason",
                    ResManager.loadKDString("员工已离职", "NominateApplicationService_1", "tdc-cadm-business"));
        }
    }
}

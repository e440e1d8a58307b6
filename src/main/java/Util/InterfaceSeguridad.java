/*
 * Contract through which a form receives the current user number, a login flag and a UsuarioVO.
 */
package Util;

import Model.UsuarioVO;

public interface InterfaceSeguridad {

    void Login(int usuario, boolean login, UsuarioVO usua);
}

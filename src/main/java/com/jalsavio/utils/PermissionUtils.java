package com.jalsavio.utils;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

public class PermissionUtils {

    /**
     * Проверяет, что указанное разрешение предоставлено, и запрашивает его, если нет.
     *
     * @param activity Сценарий пользовательского интерфейса, в котором запрашивается разрешение.
     * @param permission Разрешение, которое надо проверить.
     * @param authorizationCode Код запроса, который надо использовать для получения указанного разрешения.
     * @return Значение true, если указанное разрешение предоставлено, в противном случае значение false.
     */
    public static boolean checkOrRequestPermission(Activity activity, String permission, int authorizationCode) {

        // false only means not granted at the time of this call.
        boolean authorized = (ContextCompat.checkSelfPermission(activity, permission) == (PackageManager.PERMISSION_GRANTED));
        if(!authorized) {

            // Запрос недостающего разрешения
            ActivityCompat.requestPermissions(activity, new String[]{ permission }, authorizationCode);
        }
        // Returns the state before any request, so false comes back even if the user grants the
        // permission afterwards.
        return authorized;
    }

}

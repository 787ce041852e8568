package lorravan;

import java.applet.AppletContext;
import java.applet.AppletStub;
import java.net.URL;

/**
 * Objetivo: Exemplo que faz a parte do navegador: cria o Appletinstall, entrega PARAMETROS e o inicia.
 * Uso: java lorravan.NavegadorExemplo "bandeira|cnpj|nome|codigo|terminal|senha|url[|proxyhost|proxyporta]"
 */
public class NavegadorExemplo
{
    public static void main(String[] p_args)
    {
        Appletinstall v_applet = new Appletinstall();
        v_applet.setStub(new AppletStub() {
            public boolean isActive() { return true; }
            public URL getDocumentBase() { return null; }
            public URL getCodeBase() { return null; }
            public String getParameter(String p_nome) { return p_nome.equals("PARAMETROS") ? p_args[0] : null; }
            public AppletContext getAppletContext() { return null; }
            public void appletResize(int p_largura, int p_altura) { }
        });
        v_applet.init();
        v_applet.start();
    }
}

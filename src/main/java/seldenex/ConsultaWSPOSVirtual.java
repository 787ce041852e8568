/*
 * Sends update queries to the configured web service and returns the reply as a String array kept
 * in the inherited g_ret. consDadosUpdateApl fills in the store code, password, terminal and NSU
 * from g_dadosconfig and leaves the transaction fields empty. It then sends the request through
 * ExecutaConsultaWS and checks the return code. ExecutaConsultaWS picks the transport from the
 * URL: an Axis call to "Servico" when the URL contains "/Servico.jws", otherwise a JAX-RPC call
 * carrying a single XML string built with TrataXML. Both paths log through g_parent and leave
 * their result in g_ret, which the final emptiness check inspects.
 */
package seldenex;

import fw_updateapl.DadosConstantes;
import fw_updateapl.UpdateApl;

import javax.xml.namespace.QName;
import javax.xml.rpc.ParameterMode;
import javax.xml.rpc.ServiceException;
import javax.xml.rpc.ServiceFactory;

import org.apache.axis.client.Call;
import org.apache.axis.client.Service;

import utils.ConsultaWS;
import utils.ExceptionsWS;
import utils.TrataXML;

/**
 * Objetivo: Classe para consulta ao Web Service
 * exclusiva para Updates de aplicativos
 *
 */
public class ConsultaWSPOSVirtual extends ConsultaWS
{
    public ConsultaWSPOSVirtual(UpdateApl p_updateapl){
        super(p_updateapl); // Dessa forma vou acessar o objeto global da classe abstrata.
    }

    /**
     * Consulta dados de atualizacao do aplicativo
     * @return Array String
     * @throws ExceptionsWS
     */
    public String[] consDadosUpdateApl() throws ExceptionsWS{
        // ContaNSU runs before getNSU is read below, so the NSU sent is the value left by that
        // call.
        ContaNSU();
        try{
            g_ret = ExecutaConsultaWS(g_dadosconfig.getCodigoLoja(), g_dadosconfig.getSenhaLoja(),
                    g_dadosconfig.getNumTerminal(), DadosConstantes.ConsUpdateCodMens,
                    DadosConstantes.ConsUpdateCodProc, g_dadosconfig.getNSU(),
                    "", "", "",
                    "", "", "", "", "",
                    "", "");

            // Any return code other than RETORNO_OK_WS is turned into an exception so that the
            // catch block reports the failure and rethrows it as ExceptionsWS carrying g_ret.
            if (!g_ret[DadosConstantes.RETORNO_WS].equals(DadosConstantes.RETORNO_OK_WS)){
                throw new Exception();
            }
            FinalizaConsultaOK("", "", "");
        } catch(Exception ex){
            FinalizaConsultaFalha("", DadosConstantes.ConsUpdateCodProc, ex);
            throw new ExceptionsWS(g_ret);
        }
       return g_ret;
    }

    /**
     * Metodo para executar o Web Service
     * @throws ExceptionsWS
     */
    public String[] ExecutaConsultaWS(String p_numcred, String p_senhacred,
            String p_numterm, String p_codmens, String p_codproc, String p_nsu,
            String p_nsutx, String p_numcartao, String p_senha, String p_cvc,
            String p_valor, String p_parcelas, String p_divida, String p_documento,
            String p_infoproduto, String p_inforecarga)
            throws ExceptionsWS {

       // VerificaProxy runs before the proxy getters are read further down.
       VerificaProxy();

        String v_url = g_dadosconfig.getHostWebService();
        try{
            g_parent.GravarLog("ExecutaConsultaWS: Conectando " + v_url + ", Versão: ", false);
            g_parent.mostraMensagem("Conectando " + v_url);

            g_parent.GravarLog("Passo 1", false);
            // The result must be greater than zero, so a URL that starts with "/Servico.jws" takes
            // the XML branch.
            int v_pos2 = v_url.indexOf("/Servico.jws");
            if (v_pos2 > 0){
                g_parent.GravarLog("Service().createCall()", false);
                Call call = null;

                try {
                    call = (Call) new Service().createCall();
                    // Configurações Proxy
                    call.setProperty("http.proxySet", g_dadosconfig.getProxy());
                    call.setProperty("http.proxyHost", g_dadosconfig.getProxyHost());
                    call.setProperty("http.http.proxyPort", g_dadosconfig.getProxyPorta());
                    g_parent.GravarLog("g_dadosconfig.getProxyHost(): " + g_dadosconfig.getProxyHost(), false);
                    g_parent.GravarLog("g_dadosconfig.getProxyPorta(): " + g_dadosconfig.getProxyPorta(), false);
                } catch(ServiceException ex){
                    g_parent.GravarLog("Call call: ServiceException, " + ex.getMessage() + ", >" + v_url + "<", false);
                }
        
                // The configured timeout is multiplied by 1000 to give milliseconds, so a value of
                // 30 becomes 30000.
                call.setTimeout(g_dadosconfig.getTimeOutWS() * 1000);
                g_parent.GravarLog("Passo 7", false);
                int j = v_pos2 - 1;
                for ( ; j > 0 && v_url.charAt(j) != ':' ; j--);
                int k = v_url.startsWith("//", j + 1) ? j + 3 : j + 1; // sem porta, j para no ':' do esquema
                for ( ; k < v_url.length()  && v_url.charAt(k) != '/' ; k++);
                try {
                    g_parent.GravarLog("Passo 2", false);
                    String v_paramurl = v_url.substring(k+1, v_pos2);
                    g_parent.GravarLog("Passo 3", false);
                    call.setTargetEndpointAddress(v_url);
                    g_parent.GravarLog("Passo 4", false);
                    // Axis passes these arguments by position: the extracted path, an empty
                    // string, and then the parameters in the same order as this method's
                    // signature.
                    g_ret = (String [])call.invoke ("", "Servico",
                        new Object [] {v_paramurl ,"", p_numcred, p_senhacred, p_numterm,
                            p_codmens, p_codproc, p_nsu, p_nsutx, p_numcartao,
                            p_senha, p_cvc, p_valor, p_parcelas, p_divida,
                            p_documento, p_infoproduto, p_inforecarga });
                    g_parent.GravarLog("Passo 5", false);
                } catch(Exception ex){// Erro no recebimento dos dados
                    g_parent.GravarLog("call.invoke: Exception, " + ex.getMessage() + ", >" + v_url + "<", false);
                }
            }else {
                // transacao via xml
                TrataXML v_paramxml = new TrataXML();
                v_paramxml.SetDados("p_numcred", p_numcred);
                v_paramxml.SetDados("p_senhacred", p_senhacred);
                v_paramxml.SetDados("p_numterm", p_numterm);
                v_paramxml.SetDados("p_codmens", p_codmens);
                v_paramxml.SetDados("p_codproc", p_codproc);
                v_paramxml.SetDados("p_nsu", p_nsu);
                v_paramxml.SetDados("p_nsutx", p_nsutx);
                v_paramxml.SetDados("p_numcartao", p_numcartao);
                v_paramxml.SetDados("p_senha", p_senha);
                v_paramxml.SetDados("p_cvc", p_cvc);
                v_paramxml.SetDados("p_valor", p_valor);
                v_paramxml.SetDados("p_parcelas", p_parcelas);
                v_paramxml.SetDados("p_divida", p_divida);
                v_paramxml.SetDados("p_documento", p_documento);
                v_paramxml.SetDados("p_infoproduto", p_infoproduto);
                v_paramxml.SetDados("p_inforecarga", p_inforecarga);
                // Finaliza is called after every field is set and before GetStrxml is read for the
                // request.
                v_paramxml.Finaliza();

                javax.xml.rpc.Service service = ServiceFactory.newInstance().createService(new QName(""));
                javax.xml.rpc.Call call = service.createCall();

                call.setTargetEndpointAddress( v_url );
                call.setOperationName(new QName( "urn:pkg-posvirtualxml-tr-posvirtualxml-tr-pkg_posvirtualxml_tr", "posvirtualxmlTr" ) );
                call.setProperty("javax.xml.rpc.encodingstyle.namespace.uri","http://schemas.xmlsoap.org/soap/encoding/");
                // This connect timeout is fixed at 30000 and does not use the configured timeoutws
                // value.
                call.setProperty("axis.connect.timeout", new Integer( 30000 ));

                String NS_XSD = "http://www.w3.org/2001/XMLSchema";
                QName QNAME_TYPE_STRING = new QName( NS_XSD, "string" );

                // The whole XML built above travels as this one string parameter, and the reply is
                // also declared as a string.
                call.addParameter( "p_parametros", QName.valueOf("xs:string"), ParameterMode.IN );
                call.setReturnType( QNAME_TYPE_STRING);

                String v_ret = (String) call.invoke( new Object[] { v_paramxml.GetStrxml()} );
                // The XML reply and g_ret are both handed to TrataXML so that the reply values end
                // up in the same array the Axis branch fills.
                v_paramxml.PegaValoresXml(v_ret, g_ret);
            }

        } catch(Exception ex){
            // Erro de conexao!
            g_parent.GravarLog("ExecutaConsultaWS: Exception, " + ex.getMessage() + ", >" + v_url + "<", false);
        }

        g_parent.GravarLog("Passo 6", false);

        // An empty message field, whichever branch ran, is treated as a connection failure and
        // raised with the current g_ret.
        if (g_ret[DadosConstantes.MSG_RET_WS].isEmpty()){
            // Erro de Conexao
            throw new ExceptionsWS(g_ret);
        }
        return g_ret;
    }
}

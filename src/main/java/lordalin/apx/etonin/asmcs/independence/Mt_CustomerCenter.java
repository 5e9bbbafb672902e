/*
 * Reuses Mt_Infomation, setting its action field to customercenter in an initializer.
 */
package lordalin.apx.etonin.asmcs.independence;

/**
 * 고객센터 ( 웹페이지 )
 *
 */
public class Mt_CustomerCenter extends Mt_Infomation
{
	{
		action = "customercenter";
	}
}

/*
 * Reuses Mt_Infomation, setting its action field to accounttransfer in an initializer.
 */
package lordalin.apx.etonin.asmcs.independence;

/**
 * 출금신청 ( 웹페이지 )
 *
 */
public class Mt_RequestAccountTransfer extends Mt_Infomation
{
	{
		action = "accounttransfer";
	}
}

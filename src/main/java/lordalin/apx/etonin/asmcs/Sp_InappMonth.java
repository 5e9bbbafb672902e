package lordalin.apx.etonin.asmcs;

import billing.BillingStandIn;

/**
 * 포인트 결제 화면 ( Window_InappItem 에서 선택한 item 을 스토어 결제 ), 정기권 결제와 상품 종류와 안내만 다르다
 *
 */
public class Sp_InappMonth extends Sp_InappOnce {

	{
		itemType = BillingStandIn.ITEM_TYPE_INAPP;
		doneMessage = "포인트 결제가 완료되었습니다.";
	}
}
